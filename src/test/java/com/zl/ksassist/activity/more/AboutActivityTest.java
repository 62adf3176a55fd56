/*
 * Robolectric test that the about screen shows its version text and that its help button starts
 * HelpActivity.
 */
package com.zl.ksassist.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zl.ksassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionAndOpensHelp() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		a.findViewById(R.id.btn_help).performClick();
		// getNextStartedActivity returns the intent the button queued, and its component names the
		// target class.
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
