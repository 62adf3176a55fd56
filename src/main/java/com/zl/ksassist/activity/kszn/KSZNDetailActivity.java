/*
 * Shows the full text of one exam information article. updateData looks up Content in ksInfo for
 * the infoId extra and puts it in tv_detail, and the title bar shows the title extra.
 */
package com.zl.ksassist.activity.kszn;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class KSZNDetailActivity extends SecondaryBaseActivity {
	private TextView tvDetail;
	/**
	 * 启动界面并传参：资讯Id、标题
	 */
	public static void actionLaunch(Activity activity, int infoId,String title){
		Intent intent = new Intent(activity.getBaseContext(), KSZNDetailActivity.class);
		intent.putExtra("infoId", infoId);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ksinfo);
		// Must be found before updateData, which writes into it.
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		updateData();
		initTitleBar(getIntent().getStringExtra("title"));
	}
	/**
	 * 读取资讯内容
	 */
	private void updateData() {
		final Database db = MainApplication.getDb();
		String sql = "select Content from ksInfo where InfoID = %d";
		TableResult cursor = null;
		try {
			// A missing infoId extra becomes -1 in the query.
			cursor = db.get_table(String.format(sql, getIntent().getIntExtra("infoId", -1)));
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (cursor != null && cursor.rows.size() > 0) {
			// A null Content leaves the text view as the layout set it.
			if (cursor.rows.get(0)[0] != null) {
				tvDetail.setText(cursor.rows.get(0)[0]);
			}
			cursor.clear();
		}
	}
}
