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
 * 修改密码：原密码、两次新密码，由服务器修改
 */
public class ModifyPasswordActivity extends AccountEditActivity {

	private EditText etOld, etNew, etNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initTitleBar("修改密码");
		etOld = (EditText) findViewById(R.id.et_old_pwd);
		etNew = (EditText) findViewById(R.id.et_new_pwd);
		etNew2 = (EditText) findViewById(R.id.et_new_pwd2);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	protected void save() {
		String userId = getApp().getFUserid();
		String oldPwd = etOld.getText().toString();
		String newPwd = etNew.getText().toString();
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(getBaseContext(), "请先在修改资料中填写账号", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			Toast.makeText(getBaseContext(), "请填写原密码和新密码", Toast.LENGTH_LONG).show();
		} else if (!newPwd.equals(etNew2.getText().toString())) {
			Toast.makeText(getBaseContext(), "两次输入的新密码不一致", Toast.LENGTH_LONG).show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oldPwd", oldPwd));
			params.add(new BasicNameValuePair("newPwd", newPwd));
			submit("modifyPassword.php", userId, params);
		}
	}

	@Override
	protected void onSaved() {
		Toast.makeText(getBaseContext(), "密码修改成功", Toast.LENGTH_LONG).show();
	}
}
