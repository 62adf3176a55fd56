/*
 * Looks up the name of the question type passed in the "type" extra, using the current subject's
 * question-type table, and shows it. A tap on the layout closes the screen.
 */
package com.zl.ksassist.activity.question;

import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.BaseActivity;
import com.zl.ksassist.db.DatabaseUtil;

/**
 * Introduction shown when a new question type starts: the type's name; a tap anywhere closes it.
 */
public class CategoryTypeActivity extends BaseActivity {

	/**
	 * The type id travels as an int extra; onCreate reads it back with a default of 0.
	 */
	public static void actionLaunch(Activity activity, int type) {
		activity.startActivity(new Intent(activity.getBaseContext(), CategoryTypeActivity.class)
				.putExtra("type", type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_type);
		findViewById(R.id.layout_category_type).setOnClickListener(this);
		String name = "";
		try {
			// The id is bound as a parameter, so only the table name from DatabaseUtil.QueType()
			// is built into the SQL.
			TableResult res = MainApplication.getDb().get_table("select queTypeName from "
					+ DatabaseUtil.QueType() + " where queTypeId = ?",
					new String[]{String.valueOf(getIntent().getIntExtra("type", 0))});
			// No row, or a null name, leaves the label empty. A query error is printed and also
			// leaves it empty.
			if (res.rows.size() > 0 && res.rows.get(0)[0] != null) {
				name = res.rows.get(0)[0];
			}
			res.clear();
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_type_name)).setText(name);
	}

	@Override
	public void onClick(View v) {
		// A tap anywhere on the root layout closes the screen; other clicks go to BaseActivity.
		if (v.getId() == R.id.layout_category_type) {
			finish();
		} else {
			super.onClick(v);
		}
	}
}
