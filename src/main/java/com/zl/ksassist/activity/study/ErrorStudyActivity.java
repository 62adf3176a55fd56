/*
 * Shows a study's wrong questions for review on the continue-study screen, loading them from the
 * error endpoint in place of the inherited initData request.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.util.StringUtil;

public class ErrorStudyActivity extends ContinueStudyActivity {
	
	public static void actionLaunch(Activity activity, String studyId){
		activity.startActivity(new Intent(activity.getBaseContext(), ErrorStudyActivity.class).putExtra("sid", studyId));
	}
	
	@Override
	protected void initData(){
		mark = "fexam";
		String sid = getIntent().getStringExtra("sid");
		showProgress("正在下载题目...");
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://"+MainApplication.domain()+"/apiApp/studyErrorSee.php";
		StringBuffer sb = new StringBuffer();
		sb.append("?userId=").append(userId);
		sb.append("&studyId=").append(sid);
		// The key hashes the fixed prefix with userId and sid.
		sb.append("&key=").append(StringUtil.getMd5Password("YOUR_API_SECRET"+userId+sid));
		url = url + sb.toString();
		initTimestamp = System.currentTimeMillis();
		HttpRequest http = new HttpRequest(initTimestamp,url,this);
		getApp().getChannel().request(http);
	}
	
	@Override
	protected void setLastNextShow() {
		btnKs.setVisibility(View.GONE);
		// Forward is hidden on the last question and back on the first; with three questions,
		// position 0 shows only forward and position 2 only back.
		forward.setVisibility(curPosition == questionIds.size()-1 ? View.INVISIBLE : View.VISIBLE);
		back.setVisibility(curPosition != 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	protected void parseQuestionIds() {
		super.parseQuestionIds();
		// Resetting after the inherited parse makes the review always start at the first question.
		curPosition = 0;
	}
	
	@Override
	protected void handleAnswer(Intent intent){
	}
}
