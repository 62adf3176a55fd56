/*
 * Shows the result of an exam: the total question count, the correct count and the percentage
 * correct, all read from the extras that actionLaunch puts in.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

/**
 * 考试结果
 */
public class KSResultActivity extends SecondaryBaseActivity {
	private TextView tvTotal, tvRight, tvRate;
	/**
	 * 启动界面并传参：答对题数、总题数
	 */
	public static void actionLaunch(Activity activity, int rightCount, int compareCount){
		Intent intent = new Intent(activity.getBaseContext(), KSResultActivity.class);
		intent.putExtra("rightCount", rightCount);
		intent.putExtra("compareCount", compareCount);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ks_result);
		initTitleBar("考试结果");
		tvTotal = (TextView)findViewById(R.id.tv_total);
		tvRight = (TextView)findViewById(R.id.tv_right);
		tvRate = (TextView)findViewById(R.id.tv_rate);
		int total = getIntent().getIntExtra("compareCount", 0);
		int right = getIntent().getIntExtra("rightCount", 0);
		tvTotal.setText(""+total);
		tvRight.setText(""+right);
		// Integer division truncates the rate, e.g. 7 right of 9 gives 700 / 9 = 77%; a total of 0
		// shows 0% instead of dividing by zero.
		tvRate.setText((total == 0 ? 0 : right * 100 / total) + "%");
	}
}
