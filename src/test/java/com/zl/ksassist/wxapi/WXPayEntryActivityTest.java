/*
 * Checks the text WXPayEntryActivity shows for the result code in its launching intent, and that
 * only WXAPIFactory's test switch makes a paid result reach ValidateBuyActivity, where a dialog
 * confirms the payment.
 */
package com.zl.ksassist.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/**
	 * The code travels under EXTRA_ERR_CODE, the extra that handleIntent reads, and setup runs the
	 * whole create-to-resume cycle.
	 */
	private WXPayEntryActivity show(int errCode) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
		return Robolectric.buildActivity(WXPayEntryActivity.class, in).setup().get();
	}

	@Test
	public void showsTheUnpaidResultItIsHanded() {
		WXPayEntryActivity a = show(-2);
		assertEquals("用户取消支付", ((TextView) a.findViewById(R.id.text_result)).getText().toString());
		// A paid code in the intent is not taken: the page says failed and no paid broadcast goes out.
		a = show(0);
		assertEquals("支付失败", ((TextView) a.findViewById(R.id.text_result)).getText().toString());
		a.finish();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void aPaidResultReachesTheBuyScreen() {
		ValidateBuyActivity buy = Robolectric.setupActivity(ValidateBuyActivity.class);
		// The switch is static and shared by every later test, so the finally block turns it off
		// even when show fails.
		WXAPIFactory.setPaidResultForTest(true);
		try {
			show(0).finish();
		} finally {
			WXAPIFactory.setPaidResultForTest(false);
		}
		// Runs pending main-looper work so ValidateBuyActivity reacts to the finished pay screen
		// before its dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("支付完成"));
	}
}
