package com.zl.ksassist.activity.regist;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zl.ksassist.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改资料：账号、手机号、身份证号，服务器确认后保存到本地
 */
public class ModifyInfoActivity extends AccountEditActivity {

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
	protected void save() {
		String userId = etUserId.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String idCard = etIdCard.getText().toString().trim();
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(idCard)) {
			Toast.makeText(getBaseContext(), "请填写完整信息", Toast.LENGTH_LONG).show();
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("idCard", idCard));
		submit("modifyInfo.php", userId, params);
	}

	@Override
	protected void onSaved() {
		getApp().getConfig().edit().putString("fuserid", etUserId.getText().toString().trim())
				.putString("phone", etPhone.getText().toString().trim())
				.putString("idcard", etIdCard.getText().toString().trim()).commit();
		Toast.makeText(getBaseContext(), "修改成功", Toast.LENGTH_LONG).show();
	}
}
