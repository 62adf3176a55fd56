/*
 * Reuses QuestionActivity to page through search hits. initDataImpl fills questionIds by passing
 * the condition extra, such as the bracketed id list built by SearchActivity, to
 * QuestionTable.getQuestionIdsByCondition. record is left empty so browsing hits leaves no record.
 */
package com.zl.ksassist.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.db.QuestionTable;

public class SearchQuestionActivity extends QuestionActivity {

	public static void actionLaunch(Activity activity, String condition,
			String name) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				SearchQuestionActivity.class).putExtra("condition", condition)
				.putExtra("categoryName", name));
	}

	@Override
	protected void initDataImpl() {
		mark = "Question";
		QuestionTable.getQuestionIdsByCondition(MainApplication.getDb(),
				getIntent().getStringExtra("condition"), questionIds);
	}

	@Override
	protected void record() {
		// 搜索结果不做记录

	}

}
