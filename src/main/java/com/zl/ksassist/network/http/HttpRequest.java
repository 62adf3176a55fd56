package com.zl.ksassist.network.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One HTTP request: a GET of url, or (isGet false) a form POST of params to url.
 */
public class HttpRequest {
	final long matcher;
	final String url;
	final boolean isGet;
	final List<NameValuePair> params;
	final ResponseCallback callback;

	public HttpRequest(long matcher, String url, ResponseCallback callback) {
		this(matcher, url, true, null, callback);
	}

	public HttpRequest(long matcher, String url, boolean isGet, List<NameValuePair> params, ResponseCallback callback) {
		this.matcher = matcher;
		this.url = url;
		this.isGet = isGet;
		this.params = params;
		this.callback = callback;
	}
}
