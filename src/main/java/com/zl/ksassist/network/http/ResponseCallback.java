package com.zl.ksassist.network.http;

/**
 * Answer of one HttpRequest, delivered on the main thread: the request's matcher, the body (never
 * null, empty on a network failure) and the HTTP status (-1 on a network failure).
 */
public interface ResponseCallback {
	void callback(long matcher, byte[] data, int status);
}
