/*
 * A lazily made, process-wide singleton that maps a video id to the absolute path of its
 * downloaded file, or to null.
 */
package com.zl.ksassist.video;

import android.content.Context;

import com.zl.ksassist.util.FileUtil;

import java.io.File;

/**
 * 离线视频：zhukao/video/&lt;vid&gt;.mp4
 */
public class DownloadManager {

	private static DownloadManager instance;

	/**
	 * synchronized keeps two first callers from each making an instance.
	 */
	public static synchronized DownloadManager instance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 离线文件的绝对路径，没有时为 null
	 */
	public String localPath(String vid) {
		// For vid 42 this looks up video/42.mp4 through FileUtil.
		File file = FileUtil.getFileByName("video/" + vid + ".mp4");
		return file != null && file.exists() ? file.getAbsolutePath() : null;
	}
}
