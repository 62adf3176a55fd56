/*
 * Lets the user pick one of three prices passed in the launch intent, fetches an order number from
 * a server, then signs an order string and hands it to the Alipay SDK. actionLaunch stores the
 * prices and subject name as intent extras, and onCreate shows them. A buy button copies its price
 * into the "curPrice" extra and requests an order; callback treats the response body as the order
 * number and asks the user to confirm. doPay then builds and signs the order, runs PayTask on a
 * background thread and posts the result to mHandler on the main thread. The intent extras are the
 * state shared across these steps.
 */
package com.zl.ksassist.activity.regist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.alipay.Keys;
import com.zl.ksassist.alipay.Result;
import com.zl.ksassist.alipay.Rsa;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class BuyActivity extends SecondaryBaseActivity implements ResponseCallback{

	/**
	 * Message code that tags the payment result posted to mHandler.
	 */
	private static final int RQF_PAY = 1;
	TextView tvCurSubject, tvMonthPrice, tvMonthPriceOrg, tvSeasonPrice,
			tvSeasonPriceOrg, tvYearPrice, tvYearPriceOrg;
	private String orderUrl = "http://orders.example/mobiCreOrder.php";
	/**
	 * Set on each order request and passed to HttpRequest along with the request.
	 */
	long timestamp = 0l;
	// Receives the Alipay result posted from the payment thread
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The raw string returned by PayTask.pay is parsed by Result before the message code
			// is checked.
			Result result = new Result((String)msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				String ret = result.getResultDesc();
				// Only this exact description counts as success and opens the dialog; any other
				// description is shown as a long toast.
				if ("操作成功".equals(ret)){
					showAlertDialog(getString(R.string.tip), "您已经提交定单并支付完成。请联系学海通客服获取激活码\nQQ：10000001\n电话：010-55501234\n您也可以在使用帮助中查看客服联系方式。", DEFAULT);
				} else {
					Toast.makeText(getBaseContext(), ret, Toast.LENGTH_LONG).show();
				}
				break;
	
			default:
				break;
			}
		};
	};
	
	/**
	 * Each pN is a sale price and pNo the matching original price shown struck through; all seven
	 * values travel as extras that onCreate, onClick and getNewOrderInfo read back.
	 */
	public static void actionLaunch(Activity activity, String price1, String price1o, String price3, String price3o, String price12, String price12o, 
			String sName){
		activity.startActivity(new Intent(activity.getBaseContext(), BuyActivity.class).putExtra("p1", price1).putExtra("p1o", price1o).putExtra("p3", price3).putExtra("p3o", price3o).putExtra("p12", price12).putExtra("p12o", price12o).putExtra("name", sName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_layout);
		initTitleBar("购买科目");
		tvCurSubject = (TextView) findViewById(R.id.tv_subject_name);
		tvCurSubject.setText(getString(R.string.current_subject, getIntent().getStringExtra("name")));
		tvMonthPrice = (TextView) findViewById(R.id.tv_month_price);
		tvMonthPrice.setText(getIntent().getStringExtra("p1"));
		tvMonthPriceOrg = (TextView)findViewById(R.id.tv_month_price_org);
		// setFlags replaces all paint flags with strike-through alone, marking this as the old
		// price.
		tvMonthPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvMonthPriceOrg.setText(getIntent().getStringExtra("p1o"));
		findViewById(R.id.btn_buy).setOnClickListener(this);
		tvSeasonPrice = (TextView)findViewById(R.id.tv_season_price);
		tvSeasonPrice.setText(getIntent().getStringExtra("p3"));
		tvSeasonPriceOrg = (TextView) findViewById(R.id.tv_season_price_org);
		tvSeasonPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvSeasonPriceOrg.setText(getIntent().getStringExtra("p3o"));
		findViewById(R.id.btn_buy2).setOnClickListener(this);
		tvYearPrice = (TextView) findViewById(R.id.tv_year_price);
		tvYearPrice.setText(getIntent().getStringExtra("p12"));
		tvYearPriceOrg = (TextView) findViewById(R.id.tv_year_price_org);
		tvYearPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvYearPriceOrg.setText(getIntent().getStringExtra("p12o"));
		findViewById(R.id.btn_buy3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button stores its sale price as "curPrice". For example, if p3 is "30", btn_buy2
		// makes total_fee "30" and the confirmation shows 30元.
		switch (v.getId()) {
		case R.id.btn_buy:
			getIntent().putExtra("curPrice", getIntent().getStringExtra("p1"));
			getOrderInfo();
			break;
			
		case R.id.btn_buy2:
			getIntent().putExtra("curPrice", getIntent().getStringExtra("p3"));
			getOrderInfo();
			break;
			
		case R.id.btn_buy3:
			getIntent().putExtra("curPrice", getIntent().getStringExtra("p12"));
			getOrderInfo();
			break;

		default:
			break;
		}
		// Passed on to the base class for every view, the buy buttons included.
		super.onClick(v);
	}
	
	private void getOrderInfo(){
		// Stays visible until callback dismisses it, whatever the network status.
		showProgress("正在获取订单号，请稍候……");
		timestamp = System.currentTimeMillis();
		HttpRequest request = new HttpRequest(timestamp, orderUrl, this);
		// Sent through the application's channel; the reply arrives in callback.
		getApp().getChannel().request(request);
	}
	
	private void doPay(String order){
		String info = getNewOrderInfo(order);
		// The signature covers only the fields built so far; it is URL-encoded and appended
		// together with sign_type.
		String sign = Rsa.sign(info, Keys.PRIVATE());
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&" + getSignType();
		final String orderInfo = info;
		// PayTask.pay is run on a new thread, and its result string reaches the main thread
		// through mHandler.
		new Thread(){
			public void run() {
				PayTask alipay = new PayTask(BuyActivity.this);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Builds key="value" pairs joined by &. out_trade_no is the server's order string, body is the
	 * subject name and total_fee is the chosen price.
	 */
	private String getNewOrderInfo(String order) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.PARTNER());
		sb.append("\"&out_trade_no=\"");
		sb.append(order);
		sb.append("\"&subject=\"");
		sb.append("购买科目");
		sb.append("\"&body=\"");
		sb.append(getIntent().getStringExtra("name"));
		sb.append("\"&total_fee=\"");
		sb.append(getIntent().getStringExtra("curPrice"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.SELLER());
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	@Override
	public void callback(long timestamp, final byte[] response, int netStatus) {
		// Runs first for every status, so the progress dialog never outlives the request.
		dismissProgress();
		// Only HTTP 200 leads to payment; any other status shows a retry toast and nothing else.
		if (netStatus == HttpURLConnection.HTTP_OK){
			showAlertDialog(getString(R.string.tip), "您将要购买的科目为：" + getIntent().getStringExtra("name") + "，您需要支付的金额为："
					+ getIntent().getStringExtra("curPrice") + "元。是否确认支付？",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Payment starts only after the user confirms; the response bytes,
							// decoded with the platform default charset, become the order number.
							doPay(new String(response));
							dialog.dismiss();
						}
					});
		} else {
			Toast.makeText(getBaseContext(), "订单获取失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}
}
