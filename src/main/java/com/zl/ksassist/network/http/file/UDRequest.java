package com.zl.ksassist.network.http.file;

/**
 * One transfer between a file under zhukao/ (localRoute) and a URL (remoteRoute).
 */
public class UDRequest {
	/**
	 * This is a path relative to zhukao/, not an absolute path.
	 */
	final String localRoute;
	final String remoteRoute;
	/**
	 * Passed back to both callbacks so the caller can tell transfers apart.
	 */
	final String indicator;
	final UDCallback callback;
	final ProgressCallback progress;

	public UDRequest(String localRoute, String remoteRoute, String indicator, UDCallback callback,
			ProgressCallback progress) {
		this.localRoute = localRoute;
		this.remoteRoute = remoteRoute;
		this.indicator = indicator;
		this.callback = callback;
		this.progress = progress;
	}
}
