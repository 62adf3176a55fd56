package com.zl.ksassist.network.http.file;

import android.os.Handler;
import android.os.Looper;

import com.zl.ksassist.util.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads each request's URL to FileUtil.getFileByName(localRoute) on one of a few workers,
 * publishing progress from the worker and calling back on the main thread.
 */
public class DownloadChannel {
	private final ThreadPoolExecutor pool;

	public DownloadChannel(int workers) {
		pool = new ThreadPoolExecutor(workers, workers, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void request(final UDRequest r) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				int state = 1;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(r.remoteRoute).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						long total = Math.max(0, c.getContentLengthLong());
						InputStream in = c.getInputStream();
						OutputStream out = new FileOutputStream(FileUtil.getFileByName(r.localRoute));
						byte[] buf = new byte[8192];
						long cur = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							cur += n;
							r.progress.publishProgress(r.indicator, cur, total);
						}
						out.close();
						in.close();
						state = 0;
					}
					c.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int s = state;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						r.callback.callback(r.indicator, s, null);
					}
				});
			}
		});
	}
}
