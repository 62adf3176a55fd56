/*
 * Opens the shared question screen in random-practice mode: the launcher passes only a display
 * name, initDataImpl fills the inherited questionIds through a random-order query, and record() is
 * overridden to do nothing.
 */
package com.zl.ksassist.activity.random;

import android.app.Activity;
import android.content.Intent;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.db.QuestionTable;

/**
 * 随机练习首页
 *
 */
public class RandomActivity extends QuestionActivity {
	/**
	 * 启动方法
	 * 
	 * @param fromAc
	 */
	public static void actionLaunch(Activity fromAc) {
		fromAc.startActivity(new Intent(fromAc.getBaseContext(),
				RandomActivity.class).putExtra("categoryName",
				fromAc.getString(R.string.random_practice)));
	}

	@Override
	protected void initDataImpl() {
		mark = "Random";
		QuestionTable.getQuestionIdsByRandom(MainApplication.getDb(),
				questionIds);
	}

	@Override
	protected void record() {
	}
}
