package com.zl.ksassist.network.http.file;

/**
 * End of one transfer, delivered on the main thread: state 0 is success, anything else a failure.
 */
public interface UDCallback {
	/**
	 * Check state before reading bytes; only 0 means the transfer succeeded.
	 */
	void callback(String indicator, int state, byte[] bytes);
}
