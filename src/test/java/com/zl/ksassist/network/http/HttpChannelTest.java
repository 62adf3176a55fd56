/*
 * Checks that HttpChannel delivers a 404 response, a form POST and a refused connection to each
 * request's ResponseCallback on the main looper thread. A loopback HttpServer echoes the method
 * and body of each request. The callback stores the status, the body and whether it ran on the
 * main thread in got, under the request number. await idles the Robolectric main looper until
 * enough entries arrive.
 */
package com.zl.ksassist.network.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {
	private HttpServer server;
	private String base;
	private final Map<String, String> got = new HashMap<String, String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so base is read from the bound address only
		// after the server starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] out = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
				// The reply is the method, a space and the body, so a GET without a body echoes
				// "GET " with its trailing space. Only the path /missing gets 404.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void await(int n) throws InterruptedException {
		// Polls at most 1000 rounds of 10 ms, about ten seconds, and runs posted main-looper work
		// each round. On timeout it returns quietly, and the asserts then show which entry is
		// missing.
		for (int i = 0; i < 1000 && got.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Test
	public void getPostAndFailureReachCallbacksOnMainThread() throws Exception {
		// A port bound and released at once has no listener, so request 3 fails to connect. That
		// failure is expected as status -1 with empty data.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		ResponseCallback cb = new ResponseCallback() {
			@Override
			public void callback(long matcher, byte[] data, int status) {
				got.put(String.valueOf(matcher), status + "|" + new String(data) + "|" + onMain());
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "7"));
		params.add(new BasicNameValuePair("data", "你 好"));
		HttpChannel channel = new HttpChannel();
		channel.request(new HttpRequest(1, base + "/missing", cb));
		channel.request(new HttpRequest(2, base + "/doExam.php", false, params, cb));
		channel.request(new HttpRequest(3, "http://127.0.0.1:" + closedPort + "/", cb));
		await(3);
		assertEquals("404|GET |true", got.get("1"));
		// Form fields go out URL-encoded as UTF-8 with a space written as +, so "你 好" becomes
		// %E4%BD%A0+%E5%A5%BD.
		assertEquals("200|POST userId=7&data=%E4%BD%A0+%E5%A5%BD|true", got.get("2"));
		assertEquals("-1||true", got.get("3"));
	}
}
