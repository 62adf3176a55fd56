/*
 * Reopens a finished exam for read-only review on FKSActivity's question screens, using a locally
 * saved paper when one exists and otherwise downloading it from examCheck.php with this activity
 * as the callback.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.util.StringUtil;

public class FKSResultActivity extends FKSActivity {
	

	/**
	 * Starts the review screen with only the examId extra.
	 */
	public static void actionLaunch(Activity activity, String examId) {
		activity.startActivity(new Intent(activity.getBaseContext(), FKSResultActivity.class).putExtra("examId", examId));
	}
	
	/**
	 * Left empty, so answer intents routed here are not recorded.
	 */
	@Override
	protected void handleAnswer(Intent intent) {
	}

	/**
	 * Per-exam file name; exam id 7 gives examrt7.xml.
	 */
	private String fileName() {
		return "examrt" + getIntent().getStringExtra("examId") + ".xml";
	}
	
	@Override
	protected void initData() {
		mark = "fexam";
		if (FileUtil.exist(fileName())) {
			parseQuestionIds();
			updateQuestion();
			// The cached paper is shown at once, and updater is scheduled 200 ms later.
			handler.postDelayed(updater, 200l);
		} else {
			showProgress("正在下载数据...");
			String userId = MainApplication.getInstance().getFUserid();
			String url = "http://" + MainApplication.domain() + "/apiApp/examCheck.php";
			StringBuffer param = new StringBuffer();
			param.append("?userId=").append(userId)
					.append("&exId=").append(getIntent().getStringExtra("examId"))
					.append("&key=")
					.append(StringUtil.getMd5Password("YOUR_API_SALT" + userId));
			HttpRequest request = new HttpRequest(System.currentTimeMillis(), url + param.toString(), this);
			getApp().getChannel().request(request);
		}
	}
	
	@Override
	protected void setLastNextShow() {
		// The submit button is never shown in review. Forward is hidden on the last question and
		// back on the first.
		btnKs.setVisibility(View.GONE);
		forward.setVisibility(curPosition == questionIds.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		back.setVisibility(curPosition == 0 ? View.INVISIBLE : View.VISIBLE);
	}

}
