package com.zl.ksassist.activity.question;

import android.app.Activity;
import android.content.Intent;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.db.QuestionTable;

/**
 * Question screen limited to the questions that carry a note of the user.
 */
public class NoteQuesionActivity extends QuestionActivity {

	public static void actionLaunch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), NoteQuesionActivity.class)
				.putExtra("categoryName", "我的笔记")
				.putExtra("type", "note"));
	}

	@Override
	protected void initDataImpl() {
		mark = "Record";
		QuestionTable.getQuestionIdsByNote(MainApplication.getDb(), questionIds);
	}

	// Noted questions are not recorded
	@Override
	protected void record() {
	}
}
