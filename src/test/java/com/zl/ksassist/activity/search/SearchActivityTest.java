/*
 * Robolectric test that a one-character search is refused with a toast and starts nothing, while a
 * two-character search starts SearchQuestionActivity. The result screen then shows a question
 * containing the searched text. Searches run after Banks.install, with a fresh Backend rule.
 */
package com.zl.ksassist.activity.search;

import static com.zl.ksassist.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Rule
	public Backend stub = new Backend();

	@Before
	public void installBank() {
		Banks.install();
	}

	@Test
	public void oneCharacterIsRefusedAndFoundQuestionOpens() {
		SearchActivity a = open(SearchActivity.class, new Intent());
		EditText condition = a.findViewById(R.id.et_condition);
		condition.setText("心");
		a.findViewById(R.id.btn_search_question).performClick();
		assertEquals("请输入两位或者两位以上长度的搜索条件！", ShadowToast.getTextOfLatestToast());
		// Asserting that nothing was started shows the refusal happens before any search.
		assertNull(shadowOf(a).getNextStartedActivity());
		condition.setText("心率");
		a.findViewById(R.id.btn_search_question).performClick();
		Intent found = null;
		// peekNextStartedActivity leaves the intent queued while polling for the started result
		// screen.
		for (int i = 0; i < 200 && (found = shadowOf(a).peekNextStartedActivity()) == null; i++) {
			Banks.idle();
		}
		assertNotNull("no result screen started", found);
		assertEquals(SearchQuestionActivity.class.getName(), found.getComponent().getClassName());
		SearchQuestionActivity q = open(SearchQuestionActivity.class, found);
		// The detail view may not exist until the results load, so this polls for it before the
		// cast.
		for (int i = 0; i < 200 && q.findViewById(R.id.tv_detail_desc) == null; i++) {
			Banks.idle();
		}
		TextView desc = q.findViewById(R.id.tv_detail_desc);
		assertTrue(String.valueOf(desc.getText()), desc.getText().toString().contains("正常成人安静时心率范围是"));
	}
}
