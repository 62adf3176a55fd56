/*
 * Reuses the continue-study question screen as a read-only review: answers are ignored, btnKs is
 * hidden, and browsing starts at the first question, with back and forward hidden at either end.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class EndStudyActivity extends ContinueStudyActivity {
	
	public static void actionLaunch(Activity activity, String studyId, String num){
		activity.startActivity(new Intent(activity.getBaseContext(), EndStudyActivity.class).putExtra("sid", studyId).putExtra("num", num));
	}
	
	@Override
	protected void setLastNextShow() {
		btnKs.setVisibility(View.GONE);
		forward.setVisibility(curPosition == questionIds.size()-1 ? View.INVISIBLE : View.VISIBLE);
		back.setVisibility(curPosition != 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	protected void parseQuestionIds() {
		super.parseQuestionIds();
		curPosition = 0;
	}
	
	@Override
	protected void handleAnswer(Intent intent){
	}

}
