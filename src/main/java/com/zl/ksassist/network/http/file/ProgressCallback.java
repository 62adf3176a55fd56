package com.zl.ksassist.network.http.file;

/**
 * Progress of one transfer, called on the worker thread; total is 0 when unknown.
 */
public interface ProgressCallback {
	/**
	 * Callers that divide cur by total must check for 0 first, since total may be unknown.
	 */
	void publishProgress(String indicator, long cur, long total);
}
