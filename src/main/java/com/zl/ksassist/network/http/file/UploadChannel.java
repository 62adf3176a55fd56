package com.zl.ksassist.network.http.file;

/**
 * Upload channel; nothing in the app sends an upload through it yet.
 */
public class UploadChannel {

	public UploadChannel(int workers) {
	}
}
