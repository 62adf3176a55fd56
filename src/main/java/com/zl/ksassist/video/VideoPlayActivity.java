/*
 * Plays one video by id. actionLaunch passes the id and the trial flag as extras. onCreate titles
 * the screen from the flag, then plays the file DownloadManager finds for the id, or streams from
 * the server URL when there is none. Playback errors end in a toast.
 */
package com.zl.ksassist.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

/**
 * 播放视频：有离线文件时播放本地文件，否则播放服务器上的视频；trial 为免费试看
 */
public class VideoPlayActivity extends SecondaryBaseActivity {

	public static void actionLaunch(Activity activity, String vid, boolean trial) {
		activity.startActivity(new Intent(activity.getBaseContext(), VideoPlayActivity.class).putExtra("vid", vid).putExtra("trial", trial));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		initTitleBar(getIntent().getBooleanExtra("trial", false) ? "免费试看" : "视频播放");
		String vid = getIntent().getStringExtra("vid");
		VideoView video = (VideoView) findViewById(R.id.video_view);
		video.setMediaController(new MediaController(this));
		// Returning true marks the error as handled, so VideoView does not show its own error
		// dialog on top of the toast.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getBaseContext(), "视频播放失败", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		String path = DownloadManager.instance(this).localPath(vid);
		// isEmpty also covers the null that localPath returns when no file exists.
		if (!TextUtils.isEmpty(path)) {
			video.setVideoPath(path);
		} else {
			video.setVideoURI(Uri.parse("http://api.subjects.example/video/" + vid));
		}
		// start may be called before the source is prepared; VideoView begins playing once
		// preparation finishes.
		video.start();
	}
}
