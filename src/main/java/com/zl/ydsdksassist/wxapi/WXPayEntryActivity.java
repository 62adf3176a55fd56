/*
 * Displays the outcome of a WeChat payment and reports success to the rest of the app. Both
 * onCreate and onNewIntent pass their intent to MainApplication.WXAPI(), which calls back onResp.
 * onResp records success and updates the label, and finish uses that record to send a broadcast.
 */
package com.zl.ydsdksassist.wxapi;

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
	/**
	 * Set by onResp and checked by finish; it is false until a successful response arrives.
	 */
	boolean success = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        initTitleBar("支付结果");
        // The label must be looked up before handleIntent runs, because onResp writes to it.
        tvVersion = (TextView) findViewById(R.id.text_result);
        MainApplication.WXAPI().handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        MainApplication.WXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.errCode== BaseResp.ErrCode.ERR_OK) { //支付成功
			success = true;
			tvVersion.setText("支付成功");
		} else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL) { //支付取消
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
		// Cancelled or failed payments send nothing; setPackage limits the broadcast to receivers
		// in this package.
		if(success) {
			Intent intent = new Intent("com.zl.wxpayresult");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
}
