/*
 * Shows one study's content and, when the study has a practice set, a row of three links: redo
 * wrong questions, create a practice set, and view study records. onCreate reads the id, name and
 * practice flag from the extras that actionLuanch writes. initData then requests the content, and
 * callback renders it as HTML.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class StudyDetailActivity extends SecondaryBaseActivity implements ResponseCallback{
	
	public static void actionLuanch(Activity activity,String studyId, String name, boolean hasPa){
		Intent in = new Intent(activity, StudyDetailActivity.class);
		in.putExtra("sid", studyId);
		in.putExtra("sname", name);
		in.putExtra("haspa", hasPa);
		activity.startActivity(in);
	}
	
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_detail);
		initTitleBar(getIntent().getStringExtra("sname"));
		tvContent = (TextView)findViewById(R.id.tv_content);
		// Click listeners are attached only when the row is shown, so the three links never react
		// for studies without practice.
		if(getIntent().getBooleanExtra("haspa", false)){
			findViewById(R.id.line_pa).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_error).setOnClickListener(this);
			findViewById(R.id.tv_create).setOnClickListener(this);
			findViewById(R.id.tv_study_record).setOnClickListener(this);
		}else{
			findViewById(R.id.line_pa).setVisibility(View.GONE);
		}
		initData();
	}

	private void initData(){
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://"+MainApplication.domain()+"/apiApp/studyInfo.php";
		StringBuffer sb = new StringBuffer();
		sb.append("?userId=").append(userId);
		sb.append("&studyId=").append(getIntent().getStringExtra("sid"));
		// Unlike the other study requests, this key hashes the prefix with userId alone; studyId
		// is sent but is not part of the key.
		sb.append("&key=").append(StringUtil.getMd5Password("YOUR_API_SECRET"+userId));
		url = url + sb.toString();
		HttpRequest http = new HttpRequest(System.currentTimeMillis(),url,this);
		getApp().getChannel().request(http);
	}
	
	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		// Only one request is made here, so the timestamp is not checked; failures leave the
		// content empty with no message.
		if(netStatus != HttpURLConnection.HTTP_OK || resposne == null || resposne.length == 0){
			return;
		}
		System.out.println(new String(resposne));
		try{
			JSONObject jsonObject = new JSONObject(new String(resposne));
			int status = jsonObject.getInt("status");
			if(status == 0){
				JSONObject data = jsonObject.getJSONObject("data");
				tvContent.setText(Html.fromHtml("内容："+data.getString("studyCon")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each link passes the same study id on to the screen it opens; any other view goes to the
		// base class.
		if(v.getId() == R.id.tv_error){
			// 错题重做
			ErrorStudyActivity.actionLaunch(this, getIntent().getStringExtra("sid"));
		}else if(v.getId() == R.id.tv_create){
			// 新建配套练习
			CreatePracticeActivity.actionLuanch(this, getIntent().getStringExtra("sid"));
		}else if(v.getId() == R.id.tv_study_record){
			// 查看学习记录
			StudyRecordListActivity.actionLuanch(this, getIntent().getStringExtra("sid"));
		}else{
			super.onClick(v);
		}
	}
}
