/*
 * Shows the question screen limited to one category's error questions. The launcher puts
 * categoryId, name, count and type "error" into the Intent. initDataImpl reads categoryId back to
 * load the error question ids, and both back paths simply finish the screen.
 */
package com.zl.ksassist.activity.redoerror;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.db.QuestionTable;

/**
 * 错题回顾题目详细界面
 * 
 */
public class ErrorQuestionActivity extends QuestionActivity {
	/**
	 * 启动方法
	 * 
	 * @param fromAc
	 * @param cateGoryId
	 * @param categoryName
	 * @param questionNum
	 */
	public static void actionLaunch(Activity fromAc, int cateGoryId,
			String categoryName, int questionNum) {
		fromAc.startActivity(new Intent(fromAc.getBaseContext(),
				ErrorQuestionActivity.class).putExtra("categoryId", cateGoryId)
				.putExtra("categoryName", categoryName)
				.putExtra("count", questionNum).putExtra("type", "error"));

	}

	@Override
	protected void initDataImpl() {
		mark = "Question";
		// If the categoryId extra is missing, it falls back to 0.
		QuestionTable.getErrorQuestionIds(MainApplication.getDb(), getIntent()
				.getIntExtra("categoryId", 0), questionIds);
	}

	@Override
	protected void doBack(boolean hard) {
		finish();
	}

	@Override
	protected void record() {
	}

	/**
	 * Back closes the screen, and the event is still passed to the parent class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs before the parent class sees the key, so the parent's Back handling acts
		// on an activity that is already finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
