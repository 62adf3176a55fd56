package com.zl.ksassist.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.PayWayActivity;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 激活续费：显示当前科目的授权状态，输入激活码激活，或选择支付方式购买
 */
public class ValidateBuyActivity extends SecondaryBaseActivity implements ResponseCallback {

	private static final int REQUEST_PAY_WAY = 1;
	private EditText etCode;
	private Subject subject;
	private long activateTimestamp = 0l;
	private long orderTimestamp = 0l;

	// 微信支付成功后 WXPayEntryActivity 发出的广播
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showAlertDialog(getString(R.string.tip), "您已经提交定单并支付完成。请联系客服获取激活码，然后在本页输入激活码激活。", DEFAULT);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_buy);
		initTitleBar("激活续费");
		subject = getApp().getCurrentSubject();
		TextView tvSubject = (TextView) findViewById(R.id.tv_subject_name);
		TextView tvState = (TextView) findViewById(R.id.tv_validate_state);
		if (subject == null) {
			tvSubject.setText("当前科目：未选择");
		} else {
			tvSubject.setText("当前科目：" + subject.getName());
			int status = getApp().tikuValidate();
			String endLine = getApp().getTikuEndline(subject.getId());
			if (status == 1) {
				tvState.setText("状态：尚未激活");
			} else if (status == 2) {
				tvState.setText("状态：已过期");
			} else if ("0".equals(endLine)) {
				tvState.setText("状态：永久有效");
			} else {
				tvState.setText("状态：有效期至 " + endLine);
			}
		}
		etCode = (EditText) findViewById(R.id.et_code);
		findViewById(R.id.btn_activate).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_buy_tip).setOnClickListener(this);
		registerReceiver(wxPayReceiver, new IntentFilter("com.zl.wxpayresult"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wxPayReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activate:
			activate();
			break;
		case R.id.btn_buy:
			if (subject == null) {
				Toast.makeText(getBaseContext(), R.string.no_lib, Toast.LENGTH_LONG).show();
			} else {
				PayWayActivity.actionLaunch(this, REQUEST_PAY_WAY);
			}
			break;
		case R.id.btn_buy_tip:
			startActivity(new Intent(getBaseContext(), ButTipActivity.class));
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void activate() {
		String code = etCode.getText().toString().trim();
		if (subject == null) {
			Toast.makeText(getBaseContext(), R.string.no_lib, Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getBaseContext(), "请输入激活码", Toast.LENGTH_LONG).show();
			return;
		}
		hideSoftKeyboard();
		showProgress("正在激活，请稍候……");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("subjectId", subject.getId()));
		params.add(new BasicNameValuePair("code", code));
		activateTimestamp = System.currentTimeMillis();
		getApp().getChannel().request(new HttpRequest(activateTimestamp, "http://api.subjects.example/mobi/activate.php", false, params, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PAY_WAY || resultCode != RESULT_OK || data == null) {
			return;
		}
		if ("0".equals(data.getStringExtra("way"))) {
			BuyActivity.actionLaunch(this, subject.getPrice1(), subject.getOrgPrice(subject.getPrice1()),
					subject.getPrice3(), subject.getOrgPrice(subject.getPrice3()),
					subject.getPrice12(), subject.getOrgPrice(subject.getPrice12()), subject.getName());
		} else if ("1".equals(data.getStringExtra("way"))) {
			// 微信支付：先取订单号作为预支付单号
			showProgress("正在获取订单号，请稍候……");
			orderTimestamp = System.currentTimeMillis();
			getApp().getChannel().request(new HttpRequest(orderTimestamp, "http://orders.example/mobiCreOrder.php", this));
		}
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		dismissProgress();
		if (netStatus != 200 || resposne == null) {
			Toast.makeText(getBaseContext(), timestamp == orderTimestamp ? "订单获取失败，请重试！" : "网络异常，请重试！", Toast.LENGTH_LONG).show();
		} else if (timestamp == activateTimestamp) {
			boolean ok = "Y".equals(new String(resposne).trim());
			showAlertDialog(getString(R.string.tip), ok ? "激活成功" : "激活失败，激活码无效！", DEFAULT);
		} else if (timestamp == orderTimestamp) {
			PayReq req = new PayReq();
			req.appId = MainApplication.WXKEY();
			req.prepayId = new String(resposne).trim();
			req.packageValue = "Sign=WXPay";
			req.nonceStr = String.valueOf(timestamp);
			req.timeStamp = String.valueOf(timestamp / 1000);
			if (!MainApplication.WXAPI().sendReq(req)) {
				Toast.makeText(getBaseContext(), "无法启动微信支付", Toast.LENGTH_LONG).show();
			}
		}
	}
}
