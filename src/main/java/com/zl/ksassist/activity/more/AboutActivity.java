/*
 * Shows the version from MainApplication.versionName under the title bar and opens HelpActivity
 * when the help button is tapped.
 */
package com.zl.ksassist.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

/**
 * 关于我们: the app's name and version, and the way to the help screen.
 */
public class AboutActivity extends SecondaryBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar("关于我们");
		((TextView) findViewById(R.id.tv_version)).setText("版本：" + MainApplication.versionName());
		findViewById(R.id.btn_help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the help button falls through to SecondaryBaseActivity's handler.
		if (v.getId() == R.id.btn_help) {
			startActivity(new Intent(this, HelpActivity.class));
		} else {
			super.onClick(v);
		}
	}
}
