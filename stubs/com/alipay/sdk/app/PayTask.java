// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK, a billing stand-in: there is no
// Alipay app, so pay answers "user cancelled" (6001). Only a test's own call to
// setPaidResultForTest may make it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paidForTest;

	/** For tests only. */
	public static void setPaidResultForTest(boolean paid) {
		paidForTest = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
