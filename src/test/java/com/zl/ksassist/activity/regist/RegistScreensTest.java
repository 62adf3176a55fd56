/*
 * Robolectric tests for activation, payment, the price tip and account edits. Input is typed into
 * EditText fields and buttons are tapped; local checks are asserted through toasts, and server
 * answers through dialogs or screen text. Requests are then counted through the Backend rule's
 * received lists. Only the activation and payment tests install the bank; the others run without
 * it.
 */
package com.zl.ksassist.activity.regist;

import static com.zl.ksassist.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.PayWayActivity;
import com.zl.ksassist.activity.home.HomeActivity;
import com.zl.ksassist.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistScreensTest {
	@Rule
	public Backend stub = new Backend();

	/**
	 * Idles before each check and returns the first message that starts with prefix; it returns
	 * null after 200 rounds, so a caller calling toString on the result then throws.
	 */
	private static CharSequence awaitDialog(String prefix) {
		for (int i = 0; i < 200; i++) {
			Banks.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence msg = d == null ? null : shadowOf(d).getMessage();
			if (msg != null && msg.toString().startsWith(prefix)) {
				return msg;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void refusedYatiLeadsToValidateBuyWhichRefusesCodes() throws Exception {
		// Installed here rather than in a Before method, since the tip and account tests do not
		// need the bank.
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.tab_yati).performClick();
		((ListView) home.findViewById(R.id.lv_yati)).performItemClick(null, 0, 0);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(ValidateBuyActivity.class.getName(), in.getComponent().getClassName());
		ValidateBuyActivity a = Robolectric.buildActivity(ValidateBuyActivity.class, in).setup().get();
		assertEquals("状态：尚未激活", ((TextView) a.findViewById(R.id.tv_validate_state)).getText().toString());
		// With no code typed, a toast asks for one.
		a.findViewById(R.id.btn_activate).performClick();
		assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_code, "8888-0000");
		a.findViewById(R.id.btn_activate).performClick();
		// 8888-0000 is refused by the server, and the message comes by dialog after the request
		// completes.
		assertEquals("激活失败，激活码无效！", awaitDialog("激活").toString());
		// the empty code was never sent
		assertEquals(1, stub.received("/mobi/activate.php").size());
		assertEquals("101", stub.received("/mobi/activate.php").get(0).get("subjectId"));
	}

	@Test
	public void payWayOffersWechatWhichAnswersUnpaid() {
		Banks.install();
		ValidateBuyActivity a = Robolectric.setupActivity(ValidateBuyActivity.class);
		a.findViewById(R.id.btn_buy).performClick();
		Intent wayIn = shadowOf(a).getNextStartedActivity();
		PayWayActivity p = Robolectric.buildActivity(PayWayActivity.class, wayIn).setup().get();
		View wechat = p.findViewById(R.id.btn_wxpay);
		assertEquals(View.VISIBLE, wechat.getVisibility());
		wechat.performClick();
		// The activities were built separately, so PayWayActivity's result code and intent are
		// handed back to ValidateBuyActivity by hand.
		shadowOf(a).receiveResult(wayIn, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Intent answer = started(a, WXPayEntryActivity.class);
		// Exactly one order request was posted before the WeChat entry screen started.
		assertEquals(1, stub.received("/mobiCreOrder.php").size());
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		// The entry screen started by the returned result shows the unpaid answer as 支付失败.
		assertEquals("支付失败", ((TextView) wx.findViewById(R.id.text_result)).getText().toString());
	}

	@Test
	public void priceTextNamesWhatThisEditionSells() {
		ValidateBuyActivity a = Robolectric.setupActivity(ValidateBuyActivity.class);
		a.findViewById(R.id.btn_buy_tip).performClick();
		ButTipActivity tip = Robolectric.buildActivity(ButTipActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Compared with the string resource, so the test follows whatever text that edition's
		// buy_tip holds.
		assertEquals(a.getString(R.string.buy_tip), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
	}

	@Test
	public void accountEditsAreCheckedThenSent() throws Exception {
		ModifyInfoActivity info = Robolectric.setupActivity(ModifyInfoActivity.class);
		type(info, R.id.et_user_id, "u1");
		type(info, R.id.et_phone, "13800000000");
		// The ID card field is still empty, so the save is refused.
		info.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_id_card, "11010119900101123X");
		info.findViewById(R.id.btn_save).performClick();
		// Polls until the screen finishes after the server answers, then checks the values kept in
		// MainApplication.
		for (int i = 0; i < 200 && !info.isFinishing(); i++) {
			Banks.idle();
		}
		assertEquals("u1", MainApplication.getInstance().getFUserid());
		assertEquals("11010119900101123X", MainApplication.getInstance().getIdCard());

		ModifyPasswordActivity pwd = Robolectric.setupActivity(ModifyPasswordActivity.class);
		type(pwd, R.id.et_old_pwd, "123456");
		type(pwd, R.id.et_new_pwd, "abcdef");
		type(pwd, R.id.et_new_pwd2, "abcdeg");
		pwd.findViewById(R.id.btn_save).performClick();
		// The two new passwords differ in their last letter, so nothing is sent.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_new_pwd2, "abcdef");
		pwd.findViewById(R.id.btn_save).performClick();
		for (int i = 0; i < 200 && !pwd.isFinishing(); i++) {
			Banks.idle();
		}
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// One request only: the refused attempt never reached the server.
		assertEquals(1, stub.received("/apiApp/modifyPassword.php").size());
	}
}
