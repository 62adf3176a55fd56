/*
 * Builds a custom practice set for one study: it loads the study's question types with their
 * available counts, shows one input row per type, and sends the chosen counts back to the server.
 * initData sends the load request and createPractice sends the create request. callback tells the
 * two responses apart by comparing the timestamp each request was built with against initTimestamp
 * and createTimestamp. Row text watchers write typed counts into the shared queTypes entries, and
 * createPractice reads them from there.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePracticeActivity extends SecondaryBaseActivity implements
		ResponseCallback {

	/**
	 * The study id travels under the "sid" extra, which initData and createPractice both read back
	 * from the intent.
	 */
	public static void actionLuanch(Activity activity, String studyId) {
		Intent in = new Intent(activity, CreatePracticeActivity.class);
		in.putExtra("sid", studyId);
		activity.startActivity(in);
	}

	private LinearLayout lineTypes;// 题目类型列表

	/**
	 * Total count string from the load response; it is sent back unchanged and also goes into the
	 * create request's key.
	 */
	private String num;// 初始化总数

	private List<QueTypeEntity> queTypes = new ArrayList<QueTypeEntity>();

	/**
	 * Each timestamp stays zero until its request is sent; a response whose timestamp matches
	 * neither is ignored.
	 */
	private long initTimestamp = 0L;
	
	private long createTimestamp = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_practice);
		initTitleBar("新建配套练习");
		lineTypes = (LinearLayout) findViewById(R.id.line_que_types);
		findViewById(R.id.btn_create_practice).setOnClickListener(this);
		initData();
	}

	private void initData() {
		String sid = getIntent().getStringExtra("sid");
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://" + MainApplication.domain()
				+ "/apiApp/studyDiyNew.php";
		StringBuffer sb = new StringBuffer();
		sb.append("?userId=").append(userId);
		sb.append("&studyId=").append(sid);
		// The key hashes a fixed prefix followed by userId and sid, in that order.
		sb.append("&key=").append(
				StringUtil.getMd5Password("YOUR_API_SECRET" + userId + sid));
		url = url + sb.toString();
		initTimestamp = System.currentTimeMillis();
		HttpRequest http = new HttpRequest(initTimestamp, url, this);
		getApp().getChannel().request(http);
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		if (timestamp == initTimestamp) {
			// Load failures are silent: a non-200 status or an empty body leaves the list
			// unchanged and shows nothing.
			if (netStatus != HttpURLConnection.HTTP_OK || resposne == null || resposne.length == 0) {
				return;
			}
			System.out.println(new String(resposne));
			try {
				JSONObject jsonObject = new JSONObject(new String(resposne));
				int status = jsonObject.getInt("status");
				if (status == 0) {
					queTypes.clear();
					JSONObject data = jsonObject.getJSONObject("data");
					num = data.getString("num");
					// typelist is an object keyed by question type id; each value carries its
					// available count as a string in "num", which becomes limit, and its display
					// name.
					JSONObject typeList = data.getJSONObject("typelist");
					JSONArray names = typeList.names();
					if (names != null) {
						for (int i = 0; i < names.length(); i++) {
							String key = (String) names.get(i);
							JSONObject value = (JSONObject) typeList.get(key);
							QueTypeEntity entity = new QueTypeEntity();
							entity.queTypeId = key;
							entity.limit = Integer.valueOf(value
									.getString("num"));
							entity.queTypeName = value
									.getString("queTypeName");
							queTypes.add(entity);
						}
					}
					updateView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (timestamp == createTimestamp) {
			// The progress dialog is dismissed before any outcome is checked, so every path below
			// leaves it closed.
			dismissProgress();
			if(netStatus != HttpURLConnection.HTTP_OK){
				Toast.makeText(getBaseContext(), "创建失败", Toast.LENGTH_LONG).show();
				return;
			} else if(resposne == null || resposne.length == 0){
				Toast.makeText(getBaseContext(), "创建失败", Toast.LENGTH_LONG).show();
				return;
			}
			System.out.println(new String(resposne));
			try {
				JSONObject jsonObject = new JSONObject(new String(resposne));
				int status = jsonObject.getInt("status");
				// A nonzero status shows the server's own "msg" text and keeps the screen open so
				// the counts can be changed.
				if (status != 0) {
					Toast.makeText(getBaseContext(),
							jsonObject.getString("msg"), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getBaseContext(), "创建成功", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "创建失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void updateView() {
		// Rows are rebuilt from scratch on each load, one per entry in queTypes, and each holder
		// is bound to its entry so that edits land in that entry.
		lineTypes.removeAllViews();
		for (int i = 0; i < queTypes.size(); i++) {
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.item_create_practice, null);
			ViewHolder holder = new ViewHolder();
			holder.initItem(view);
			holder.updateItem(queTypes.get(i));
			view.setTag(holder);
			lineTypes.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_create_practice) {
			// 新建配套练习
			createPractice();
		}
		super.onClick(v);
	}

	public class ViewHolder {
		TextView tvName;
		EditText etNumber;
		TextView tvLimit;
		QueTypeEntity entity;

		void initItem(View viewItem) {
			tvName = (TextView) viewItem.findViewById(R.id.tv_que_type);
			etNumber = (EditText) viewItem.findViewById(R.id.et_que_count);
			tvLimit = (TextView) viewItem.findViewById(R.id.tv_que_limit);
		}

		void updateItem(QueTypeEntity entity) {
			this.entity = entity;
			tvName.setText(entity.queTypeName);
			// The hint and the side label both show the limit, and a stored positive count is put
			// back into the field.
			etNumber.setHint("最大值:" + entity.limit);
			if (entity.enterNumber > 0) {
				etNumber.setText(String.valueOf(entity.enterNumber));
			} else {
				etNumber.setText("");
			}
			tvLimit.setText(String.format(Locale.getDefault(), "共%d题",
					entity.limit));
			etNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();
					// An empty field resets the count to 0; text that is not all digits leaves the
					// previous count in place.
					if (TextUtils.isEmpty(str)) {
						ViewHolder.this.entity.enterNumber = 0;
					} else if (TextUtils.isDigitsOnly(str)) {
						ViewHolder.this.entity.enterNumber = Integer.valueOf(str);
					}
				}
			});
		}
	}

	private void createPractice() {
		hideSoftKeyboard();
		JSONObject json = new JSONObject();
		for (int i = 0; i < queTypes.size(); i++) {
			QueTypeEntity data = queTypes.get(i);
			// One over-limit type aborts the whole submission: a type with limit 10 and 12 entered
			// shows the warning and nothing is sent, even if the other types are valid.
			if(data.enterNumber > data.limit){
				Toast.makeText(getBaseContext(), data.queTypeName +"题目数量不得大于总题数",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Only positive counts go into queTypeNum, as id-to-count-string pairs; with 3 entered
			// for type "a" and 0 for "b", the value is {"a":"3"}.
			if (data.enterNumber > 0) {
				try {
					json.put(data.queTypeId, String.valueOf(data.enterNumber));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Execution stops here with a prompt when no positive count was entered. It also stops
		// here while queTypes is empty because no load has succeeded, so num is always set once
		// the request below is built.
		if (json.names() == null || json.names().length() == 0) {
			Toast.makeText(getBaseContext(), "请输入题目数量",
					Toast.LENGTH_LONG).show();
			return;
		}

		String sid = getIntent().getStringExtra("sid");
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://" + MainApplication.domain()
				+ "/apiApp/studyDiyContinue.php";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", userId));
		param.add(new BasicNameValuePair("studyId", sid));
		param.add(new BasicNameValuePair("num", String.valueOf(num)));
		param.add(new BasicNameValuePair("queTypeNum", json.toString()));
		// This key appends num after userId and sid, unlike the load request's key.
		param.add(new BasicNameValuePair("key", StringUtil
				.getMd5Password("YOUR_API_SECRET" + userId + sid + num)));
		// Set just before sending so the response is routed to the create branch of callback.
		createTimestamp = System.currentTimeMillis();
		showProgress("正在创建配套练习……");
		HttpRequest http = new HttpRequest(createTimestamp, url, false, param, this);
		getApp().getChannel().request(http);
	}
}
