/*
 * Shows the result of a WeChat Pay request. handleIntent passes the launch intent to onResp, which
 * sets the label and the success flag. finish then broadcasts "com.zl.wxpayresult" only when the
 * last response had errCode 0.
 */
package com.zl.xcyksassist.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class WXPayEntryActivity extends SecondaryBaseActivity implements IWXAPIEventHandler {

	private TextView tvVersion;
	boolean success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		initTitleBar("支付结果");
		// Bound before handleIntent below, since onResp, which that call may trigger, writes to
		// this view.
		tvVersion = (TextView) findViewById(R.id.text_result);
		MainApplication.WXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A reused instance handles each new intent too, and the latest response overwrites
		// success.
		MainApplication.WXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			success = true;
			tvVersion.setText("支付成功");
		} else if (resp.errCode == -2) {
			success = false;
			tvVersion.setText("用户取消支付");
		} else {
			success = false;
			tvVersion.setText("支付失败");
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (success) {
			Intent intent = new Intent("com.zl.wxpayresult");
			sendBroadcast(intent);
		}
	}
}
