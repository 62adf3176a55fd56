package com.zl.ksassist.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zl.ksassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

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
}
