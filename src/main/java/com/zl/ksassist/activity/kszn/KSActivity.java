/*
 * Runs a practice exam over the current subject's question types, built on QuestionActivity.
 * initDataImpl orders the types with the A4 type moved last and loads ids for the first type. Each
 * time the user reaches the end of a type, setLastNextShow loads the next type's ids, and after
 * the final type it shows the submit button. Answers arrive as broadcasts caught by a receiver
 * registered in onCreate and removed in onDestroy, and are stored in results. Submitting runs
 * doKsAnalysis, which scores them and opens KSResultActivity.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.activity.question.QuestionTypeBean;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;

public class KSActivity extends QuestionActivity {
	
	protected Button btnKs;
	
	/**
	 * Ordered exam types. The last slot holds the A4 type, or null when the subject has none.
	 */
	protected List<QuestionTypeBean> questionTypes = new ArrayList<QuestionTypeBean>();
	private String types = null;
	protected QuestionTypeBean curType = null;
	/**
	 * Keyed by each answer broadcast's queId extra, which doKsAnalysis looks up as each question's
	 * first detail id. A later answer under the same key overwrites an earlier one.
	 */
	protected SparseBooleanArray results = new SparseBooleanArray();
	

	public static void actionLaunch(Activity activity, String categoryName) {
		activity.startActivity(new Intent(activity.getBaseContext(), KSActivity.class).putExtra("categoryName", categoryName));
	}
	
	protected void handleOtherAction(Intent intent) {
	}
	
	/**
	 * A missing queId becomes key 0, and a missing ret becomes false.
	 */
	protected void handleAnswer(Intent intent) {
		this.results.put(intent.getIntExtra("queId", 0), intent.getBooleanExtra("ret", false));
	}
	

	private ResultReceiver receiver;
	
	/**
	 * Subclasses can add actions to the filter through addKsAction. Any action other than the
	 * result action goes to handleOtherAction.
	 */
	private void regist() {
		receiver = new ResultReceiver();
		final IntentFilter filter = new IntentFilter("com.detailwrapper.result");
		addKsAction(filter);
		registerReceiver(receiver, filter);
	}
	
	protected void addKsAction(IntentFilter filter) {
	};
	
	/**
	 * Works even when no receiver is registered, and clears the reference after unregistering.
	 */
	private void unregist() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
	}
	
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if ("com.detailwrapper.result".equals(intent.getAction())) {
				handleAnswer(intent);
			} else {
				handleOtherAction(intent);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is removed only after the superclass teardown.
		unregist();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnKs = (Button) findViewById(R.id.btn_submit_ks);
		btnKs.setOnClickListener(this);
		btnKs.setVisibility(View.GONE);
		regist();
	}
	
	@Override
	public void initDataImpl() {
		mark = "KsTest";
		Subject subj = MainApplication.getInstance().getCurrentSubject();
		types = MainApplication.getInstance().getExamType(subj.getId());
		QuestionTable.getExamTypes(types, questionTypes);
		if (!questionTypes.isEmpty()) {
			QuestionTypeBean type = null;
			// Moves the A4 type from wherever it sits to the end, so A4 questions come last.
			// Without an A4 type, null is appended instead, and setLastNextShow treats that null
			// as the end.
			for (int i = 0; i < questionTypes.size(); i++) {
				if (questionTypes.get(i).getId() == QuestionType.A4) {
					type = questionTypes.remove(i);
					break;
				}
			}
			questionTypes.add(type);
			curType = questionTypes.get(0);
			QuestionTable.getExamQuestionIds(MainApplication.getDb(), curType.getId(), curType.getCount(), questionIds);
		} else {
			// A subject with no exam types closes the screen.
			finish();
		}
	}
	
	@Override
	protected void setLastNextShow() {
		if (question != null) {
			if (curPosition == 0) {
				back.setVisibility(View.INVISIBLE);
			} else {
				// An A4 item's previous position can resolve to the same question, for example a
				// shared stem. In that case back is hidden so the user does not step into the same
				// question again.
				if (question.getQuestionType() == QuestionType.A4) {
					Question lastQuestion = QuestionTable.getQuestionByQuestionId(MainApplication.getDb(), questionIds.get(curPosition - 1), curPosition, false);
					if (lastQuestion.getQuestionId() == question.getQuestionId()) {
						back.setVisibility(View.INVISIBLE);
					}
				}
			}
			btnKs.setVisibility(View.GONE);
			// At the last loaded id there are two outcomes. If the current type is the final
			// entry, or the next entry is null, submit replaces forward. Otherwise curType
			// advances and that type's ids are loaded into questionIds; with types [A1, A2, A4],
			// finishing A1 loads A2.
			if (curPosition == questionIds.size() - 1) {
				int index = questionTypes.indexOf(curType);
				if (index == questionTypes.size() - 1) {
					forward.setVisibility(View.INVISIBLE);
					btnKs.setVisibility(View.VISIBLE);
				} else {
					curType = questionTypes.get(index + 1);
					if (curType == null) {
						forward.setVisibility(View.INVISIBLE);
						btnKs.setVisibility(View.VISIBLE);
					} else {
						QuestionTable.getExamQuestionIds(MainApplication.getDb(), curType.getId(), curType.getCount(), questionIds);
					}
				}	
			}
		}
	}
	
	/**
	 * Empty, so nothing is recorded in this mode.
	 */
	@Override
	protected void record() {
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit_ks) {
			doKsAnalysis();
		} else {
			super.onClick(v);
		}
	}
	
	private int compareCount = 0;
	private int rightCount = 0;
	
	/**
	 * Resets both counters before the worker thread starts, so a repeated submit begins from zero.
	 * Questions are read from the database off the UI thread, and the totals are then handed to
	 * the UI thread.
	 */
	public void doKsAnalysis() {
		showProgress("正在统计考试数据，请稍候……");
		compareCount = 0;
		rightCount = 0;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < questionIds.size(); i++) {
					Question que = QuestionTable.getQuestionByQuestionId(MainApplication.getDb(), questionIds.get(i), i + 1, mark.equals("Record"));
					QuestionDetail detail = que.getDetails().get(0);
					// Only questions whose answers can be compared are counted. A detail id with
					// no stored answer reads as false, so unanswered questions count as wrong.
					// With 10 comparable questions and 7 true results, the launch gets 7 and 10.
					if (que.isAnswerCompare()) {
						compareCount++;
						if (results.get(detail.getQuestionDeatilId())) {
							rightCount++;
						}
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						KSResultActivity.actionLaunch(KSActivity.this, rightCount, compareCount);
					}
				});
			}
		}).start();
	}

}
