/*
 * Keeps one shared upload manager holding a list of UploadEntity objects and an UploadChannel
 * created with 2; isUploading searches that list by remote route.
 */
package com.zl.ksassist.activity.upload;

import com.zl.ksassist.network.http.file.UDCallback;
import com.zl.ksassist.network.http.file.UploadChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadLogic implements UDCallback {
	private List<UploadEntity> uploads = new ArrayList<UploadEntity>();

	private static UploadLogic instance = null;

	public static synchronized UploadLogic newInstance() {
		if (UploadLogic.instance == null) {
			UploadLogic.instance = new UploadLogic();
		}
		return UploadLogic.instance;
	}

	public UploadChannel uploadChannel = new UploadChannel(2);

	/**
	 * Returns the list field itself, so a caller's additions are seen by isUploading.
	 */
	public List<UploadEntity> getUploads() {
		return this.uploads;
	}

	/**
	 * Linear scan that stops at the first entity whose remote route equals uploadLink, so each
	 * listed entity needs a non-null remote route.
	 */
	public boolean isUploading(String uploadLink) {
		boolean result = false;
		for (int i = 0; i < this.uploads.size(); ++i) {
			if (this.uploads.get(i).getRemoteRoute().equals(uploadLink)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void upload(File file, String requestURL, boolean addTime) {

	}

	@Override
	public void callback(String transIndicator, int result, byte[] response) {

	}
}
