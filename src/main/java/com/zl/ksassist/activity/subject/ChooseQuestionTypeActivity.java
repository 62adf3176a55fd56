/*
 * Lets the user pick one of two paper grades for the current subject and saves the pick under one
 * of three categories, chosen by the "type" extra. Radio rows track the pick in selectTs. The
 * confirm button opens a dialog, and only accepting it writes the setting through MainApplication
 * for the current subject's id, sets RESULT_OK and closes the screen. Callers start the screen for
 * a result so they can react once the choice is saved.
 */
package com.zl.ksassist.activity.subject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class ChooseQuestionTypeActivity extends SecondaryBaseActivity {
	/**
	 * Values of the "type" extra; actionLaunch passes one, and the three is* checks compare
	 * against it.
	 */
	public static final int TYPE_EXAM = 1;
	public static final int TYPE_YATI = 2;
	public static final int TYPE_QUANTI = 3;
	ListView lvTs;
	String[] ts = null;
	/**
	 * Starts on the first label, so one row is checked from the start and confirming without a tap
	 * saves that label.
	 */
	String selectTs = "正高";
	TSAdapter adapter;

	/**
	 * Started for a result with requestCode, so the caller learns of a save through
	 * onActivityResult with RESULT_OK.
	 */
	public static void actionLaunch(Activity activity, int type,
			int requestCode) {
		Intent intent = new Intent(activity.getBaseContext(),
				ChooseQuestionTypeActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, requestCode);
	}

	private boolean isExam() {
		// A missing extra reads as 0, which matches none of the three types.
		return TYPE_EXAM == this.getIntent().getIntExtra("type", 0);
	}

	private boolean isYati() {
		return TYPE_YATI == this.getIntent().getIntExtra("type", 0);
	}

	private boolean isQuanTi() {
		return TYPE_QUANTI == this.getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_question_type);
		initTitleBar("试卷类型");
		lvTs = (ListView) findViewById(R.id.lv_ts);
		ts = new String[] { "正高", "副高" };
		adapter = new TSAdapter();
		lvTs.setAdapter(adapter);
		lvTs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped label and redraws, so getView moves the check to that row and
				// only one radio is checked at a time.
				selectTs = adapter.getItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog(getString(R.string.tip),
						"试卷类型一旦确定，将无法修改，是否确定选择" + selectTs,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Subject subj = MainApplication.getInstance()
										.getCurrentSubject();
								// Exam saves a comma-separated list, while yati and quanti save 1
								// for the first label and 2 otherwise. Any selection other than
								// the first label is treated as the second.
								if (isExam()) {
									if ("正高".equals(selectTs)) {
										MainApplication
												.getInstance()
												.saveExamType(
														subj.getId(),
														"6,3,4");
									} else {
										MainApplication
												.getInstance()
												.saveExamType(
														subj.getId(),
														"1,6,3,4");
									}
								} else if (isYati()) {
									if ("正高".equals(selectTs)) {
										MainApplication.getInstance()
												.saveYatiType(subj.getId(), 1);
									} else {
										MainApplication.getInstance()
												.saveYatiType(subj.getId(), 2);
									}

								} else if (isQuanTi()) {
									if ("正高".equals(selectTs)) {
										MainApplication.getInstance()
												.saveQuantiType(subj.getId(), 1);
									} else {
										MainApplication.getInstance()
												.saveQuantiType(subj.getId(), 2);
									}
								}
								// Reached for every type, so a launch with an unknown type still
								// returns RESULT_OK without saving anything.
								setResult(RESULT_OK, null);
								doFinish();
							}
						}, DEFAULT);
			}
		});
	}

	/**
	 * Rows are the ts labels. The checked state is recomputed from selectTs in every getView, so a
	 * recycled row never keeps an old check.
	 */
	class TSAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ts.length;
		}

		@Override
		public String getItem(int position) {
			return ts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder hd;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ChooseQuestionTypeActivity.this.getBaseContext())
						.inflate(R.layout.radio_item, null);
				hd = new Holder();
				hd.tvContent = (TextView) convertView
						.findViewById(R.id.tv_value);
				hd.radio = (RadioButton) convertView.findViewById(R.id.radio);
				convertView.setTag(hd);
			} else {
				hd = (Holder) convertView.getTag();
			}
			hd.tvContent.setText(ts[position]);
			// Compares label text, so the row whose label equals selectTs is checked and every
			// other row is unchecked.
			hd.radio.setChecked(ts[position].equals(selectTs));
			return convertView;
		}

		class Holder {
			TextView tvContent;
			RadioButton radio;
		}
	}
}
