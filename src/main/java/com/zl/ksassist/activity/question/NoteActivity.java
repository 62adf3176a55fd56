/*
 * Loads the user's note for the question in the "queId" extra from the current subject's database
 * and lets the user edit it. Saving writes the text with the question and category-list ids
 * through HistoryTable, then closes the screen.
 */
package com.zl.ksassist.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.db.HistoryTable;

/**
 * Shows and edits the user's note on one question (tQue.userNote).
 */
public class NoteActivity extends SecondaryBaseActivity {

	private EditText etNote;

	/**
	 * Both ids travel as int extras and are read back with a default of 0.
	 */
	public static void actionLaunch(Activity activity, int queId, int cateListId) {
		activity.startActivity(new Intent(activity.getBaseContext(), NoteActivity.class)
				.putExtra("queId", queId).putExtra("cateListId", cateListId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		initTitleBar("笔记");
		etNote = (EditText) findViewById(R.id.et_note);
		String note = HistoryTable.instance.getNote(MainApplication.getDb(),
				getIntent().getIntExtra("queId", 0));
		// A null result leaves the field empty.
		if (note != null) {
			etNote.setText(note);
		}
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			// The text is saved as typed, with no trimming or empty check. The soft keyboard is
			// hidden before the screen finishes.
			HistoryTable.instance.saveNote(MainApplication.getDb(),
					getIntent().getIntExtra("queId", 0),
					getIntent().getIntExtra("cateListId", 0),
					etNote.getText().toString());
			Toast.makeText(getBaseContext(), "笔记已保存", Toast.LENGTH_SHORT).show();
			hideSoftKeyboard();
			finish();
		} else {
			super.onClick(v);
		}
	}
}
