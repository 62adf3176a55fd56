/*
 * Holds the state of one upload: its name, local and remote routes, an indicator string, byte
 * counts and a success flag. It implements ProgressCallback, so transfer code can report progress
 * straight into the entity through publishProgress, which overwrites curSize and totalSize. The
 * other fields change only through the constructor and setters. UploadLogic keeps these entities
 * in a list and matches them by remote route.
 */
package com.zl.ksassist.activity.upload;

import com.zl.ksassist.network.http.file.ProgressCallback;

public class UploadEntity implements ProgressCallback {
	private String name = null;
	private String localRoute = null;
	private String remoteRoute = null;
	private String indicator = null;
	private long totalSize = 0;
	private long curSize = 0;
	private boolean success = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalRoute() {
		return localRoute;
	}

	public void setLocalRoute(String localRoute) {
		this.localRoute = localRoute;
	}

	public String getRemoteRoute() {
		return remoteRoute;
	}

	public void setRemoteRoute(String remoteRoute) {
		this.remoteRoute = remoteRoute;
	}

	public String getIndicator() {
		return indicator;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurSize() {
		return curSize;
	}

	public void setCurSize(int curSize) {
		this.curSize = curSize;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public UploadEntity(String name, String localRoute, String remoteRoute,
			String indicator) {
		this.name = name;
		this.localRoute = localRoute;
		this.remoteRoute = remoteRoute;
		this.indicator = indicator;
	}

	/**
	 * transIndicator is ignored, and each call replaces both counts, so the entity holds only the
	 * latest report.
	 */
	@Override
	public void publishProgress(String transIndicator, long curSize,
			long totalSize) {
		this.curSize = curSize;
		this.totalSize = totalSize;
	}
}
