package com.zl.ksassist.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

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

	// With no noted question there is nothing to show: say so and close, as ReciteQuestionActivity does.
	{
		// Instance initializers run after QuestionActivity's constructor, so show is the updater
		// it set there.
		final Runnable show = updater;
		updater = new Runnable() {
			public void run() {
				if (question == null) {
					Toast.makeText(getBaseContext(), "没有符合条件的题目！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					show.run();
				}
			}
		};
	}

	@Override
	protected void initDataImpl() {
		mark = "Record";
		// Fills questionIds with the ids of noted questions only.
		QuestionTable.getQuestionIdsByNote(MainApplication.getDb(), questionIds);
	}

	// Noted questions are not recorded
	@Override
	protected void record() {
	}
}
