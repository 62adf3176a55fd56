/*
 * Takes correction text for one question and posts it together with the question id from the
 * launch intent and the current subject id. A non-cancelable progress dialog shows until the
 * server answers. The activity is its own ResponseCallback. It closes the dialog, finishes on a
 * 200 response whose trimmed body is "Y", and otherwise stays open with the text still typed so
 * the user can retry.
 */
package com.zl.ksassist.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 纠错: the user reports a fault in one question; the report is posted to the server.
 */
public class ErrorCorrectionActivity extends SecondaryBaseActivity implements ResponseCallback {

	private EditText etContent;

	/**
	 * queId is passed as a String extra here, while NoteActivity passes its question id as an int.
	 */
	public static void actionLaunch(Activity activity, String queId) {
		activity.startActivity(new Intent(activity.getBaseContext(), ErrorCorrectionActivity.class)
				.putExtra("queId", queId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_correction);
		initTitleBar("纠错");
		etContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			// The input is trimmed first, so whitespace-only text counts as empty and nothing is
			// sent.
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getBaseContext(), "请输入纠错内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("queId", getIntent().getStringExtra("queId")));
			params.add(new BasicNameValuePair("content", content));
			// Requires a current subject; its id is read at submit time.
			params.add(new BasicNameValuePair("subjectId", MainApplication.getInstance().getCurrentSubject().getId()));
			// Not cancelable, so the dialog stays until callback dismisses it.
			showProgress("正在提交……", false);
			getApp().getChannel().request(new HttpRequest(System.currentTimeMillis(),
					"http://api.subjects.example/mobi/errorReport.php", false, params, this));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void callback(long matcher, byte[] response, int status) {
		// Dismissed first, on success and on failure alike.
		dismissProgress();
		// Both conditions must hold. A 200 response with any body other than "Y" shows the same
		// failure toast as a network error.
		if (status == HttpURLConnection.HTTP_OK && "Y".equals(new String(response).trim())) {
			Toast.makeText(getBaseContext(), "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getBaseContext(), "提交失败，请检查网络！", Toast.LENGTH_LONG).show();
		}
	}
}
