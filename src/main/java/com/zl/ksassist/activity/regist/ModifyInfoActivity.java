package com.zl.ksassist.activity.regist;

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
import com.zl.ksassist.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改资料：账号、手机号、身份证号，服务器确认后保存到本地
 */
public class ModifyInfoActivity extends SecondaryBaseActivity implements ResponseCallback {

	private EditText etUserId, etPhone, etIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		initTitleBar("修改资料");
		etUserId = (EditText) findViewById(R.id.et_user_id);
		etUserId.setText(getApp().getFUserid());
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPhone.setText(getApp().getPhoneNew());
		etIdCard = (EditText) findViewById(R.id.et_id_card);
		etIdCard.setText(getApp().getIdCard());
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			save();
		}
		super.onClick(v);
	}

	private void save() {
		String userId = etUserId.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String idCard = etIdCard.getText().toString().trim();
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(idCard)) {
			Toast.makeText(getBaseContext(), "请填写完整信息", Toast.LENGTH_LONG).show();
			return;
		}
		hideSoftKeyboard();
		showProgress("正在提交……");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("idCard", idCard));
		params.add(new BasicNameValuePair("key", StringUtil.getMd5Password("YOUR_API_SECRET" + userId)));
		getApp().getChannel().request(new HttpRequest(System.currentTimeMillis(),
				"http://" + MainApplication.domain() + "/apiApp/modifyInfo.php", false, params, this));
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		dismissProgress();
		if (netStatus != 200 || resposne == null || resposne.length == 0) {
			Toast.makeText(getBaseContext(), "修改失败，请检查网络!", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject o = new JSONObject(new String(resposne));
			if ("Y".equals(o.getString("status"))) {
				getApp().getConfig().edit().putString("fuserid", etUserId.getText().toString().trim())
						.putString("phone", etPhone.getText().toString().trim())
						.putString("idcard", etIdCard.getText().toString().trim()).commit();
				Toast.makeText(getBaseContext(), "修改成功", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getBaseContext(), o.optString("msg", "修改失败"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "修改失败", Toast.LENGTH_LONG).show();
		}
	}
}
