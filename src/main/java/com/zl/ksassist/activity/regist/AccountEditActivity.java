package com.zl.ksassist.activity.regist;

import android.view.View;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改资料、修改密码共用：按保存时提交，服务器答 {"status":"Y"} 即修改成功
 */
public abstract class AccountEditActivity extends SecondaryBaseActivity implements ResponseCallback {

	/** 检查输入，无误时 submit */
	protected abstract void save();

	/** 服务器确认修改之后 */
	protected abstract void onSaved();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			save();
		}
		super.onClick(v);
	}

	protected void submit(String api, String userId, List<NameValuePair> params) {
		hideSoftKeyboard();
		showProgress("正在提交……");
		params.add(0, new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("key", StringUtil.getMd5Password("YOUR_API_SECRET" + userId)));
		getApp().getChannel().request(new HttpRequest(System.currentTimeMillis(),
				"http://" + MainApplication.domain() + "/apiApp/" + api, false, params, this));
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		dismissProgress();
		if (netStatus != HttpURLConnection.HTTP_OK || resposne == null || resposne.length == 0) {
			Toast.makeText(getBaseContext(), "修改失败，请检查网络!", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject o = new JSONObject(new String(resposne));
			if ("Y".equals(o.getString("status"))) {
				onSaved();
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
