/*
 * Takes a search term of at least two characters and either opens the category search screen with
 * it or scans the whole question bank for questions whose content contains it. The question scan
 * runs on a background thread in batches of 1000 rows and collects up to 50 matching ids into the
 * shared ids list. It then posts back through handler to dismiss the progress dialog and either
 * show an empty-result toast or open SearchQuestionActivity with the ids.
 */
package com.zl.ksassist.activity.search;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SecondaryBaseActivity {
	private EditText etCondition;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the search thread run on the main thread.
	 */
	private Handler handler = new Handler();
	private List<Integer> ids = new ArrayList<Integer>(20);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		etCondition = (EditText) findViewById(R.id.et_condition);
		initTitleBar(getString(R.string.search));
		findViewById(R.id.btn_search_category).setOnClickListener(this);
		findViewById(R.id.btn_search_question).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_category:
			searchCategory();
			break;
		case R.id.btn_search_question:
			searchQuestion();
			break;
		}
		super.onClick(v);
	}

	private void searchCategory() {
		hideSoftKeyboard();// 搜索前先隐藏软键盘
		String condition = getCondition();
		if (condition != null) {
			// 启动搜索分类页面
			SearchCategoryActivity.actionLaunch(this, condition);
		}
	}

	/**
	 * Returns the raw field text, or null after a toast when it is shorter than two characters;
	 * for example "a" is rejected while "ab" passes. Callers stop on null.
	 */
	private String getCondition() {
		String condition = etCondition.getText().toString();
		// 要求输入搜索条件至少两位字符
		if (condition.length() < 2) {
			Toast.makeText(getBaseContext(), "请输入两位或者两位以上长度的搜索条件！", Toast.LENGTH_LONG)
					.show();
			condition = null;
		}
		return condition;
	}

	private void searchQuestion() {
		hideSoftKeyboard();
		final String condition = getCondition();
		if (condition == null) {// 非法条件，直接返回
			dismissProgress();
			return;
		}
		final int questionCount = QuestionTable
				.getQuestionCount(MainApplication.getDb());// 获取题总数
		if (questionCount <= 0) {// 题库为空时无法搜索
			Toast.makeText(getBaseContext(), "题库为空，无法搜索！", Toast.LENGTH_LONG)
					.show();
			dismissProgress();
			return;
		}
		showProgress("正在搜索，请稍候……");
		// 查询在子线程完成
		new Thread(new Runnable() {

			@Override
			public void run() {
				doSearchQuestionImpl(condition, questionCount);
			}
		}).start();

	}

	private void doSearchQuestionImpl(String condition, int questionCount) {
		// 每次1000个分批查询
		int searchCount = (questionCount - 1) / 1000 + 1;
		ids.clear();
		for (int i = 0; i < searchCount; i++) {
			// The inner break only leaves the row loop, so this check stops further batches once
			// the cap is reached.
			if (ids.size() == 50) {// 结果已经达到50条，不再搜索
				break;
			}
			List<SearchEntity> searchs = new ArrayList<SearchEntity>(
					(i == searchCount - 1) ? questionCount % 1000 : 1000);
			QuestionTable
					.getQuestions(searchs, i * 1000, MainApplication.getDb());
			for (int k = 0; k < searchs.size(); k++) {
				SearchEntity searchEntity = searchs.get(k);
				if (searchEntity.getContent().contains(condition)) {
					ids.add(searchEntity.getId());
					if (ids.size() == 50) {
						// 最多50条查询结果，不做分页
						break;
					}
				}
			}
			searchs.clear();
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgress();
				if (ids.isEmpty()) {
					Toast.makeText(getBaseContext(), "搜索结果为空，请更换搜索条件再次搜索！",
							Toast.LENGTH_LONG).show();
				} else {
					// 跳转到搜索结果详情页
					StringBuffer sb = new StringBuffer();
					// The ids become a parenthesised, comma-separated string; for example 3, 7 and
					// 12 give (3,7,12), which SearchQuestionActivity receives as its condition
					// extra.
					sb.append("(");
					sb.append(ids.get(0));
					for (int i = 1; i < ids.size(); i++) {
						sb.append(",");
						sb.append(ids.get(i));
					}
					sb.append(")");
					SearchQuestionActivity.actionLaunch(SearchActivity.this,
							sb.toString(), getString(R.string.search_question));
				}
			}
		});
	}

}
