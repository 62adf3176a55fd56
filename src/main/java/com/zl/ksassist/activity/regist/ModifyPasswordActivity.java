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
 * 修改密码：原密码、两次新密码，由服务器修改
 */
public class ModifyPasswordActivity extends SecondaryBaseActivity implements ResponseCallback {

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
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			save();
		}
		super.onClick(v);
	}

	private void save() {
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
			hideSoftKeyboard();
			showProgress("正在提交……");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("oldPwd", oldPwd));
			params.add(new BasicNameValuePair("newPwd", newPwd));
			params.add(new BasicNameValuePair("key", StringUtil.getMd5Password("YOUR_API_SECRET" + userId)));
			getApp().getChannel().request(new HttpRequest(System.currentTimeMillis(),
					"http://" + MainApplication.domain() + "/apiApp/modifyPassword.php", false, params, this));
		}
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
				Toast.makeText(getBaseContext(), "密码修改成功", Toast.LENGTH_LONG).show();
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
