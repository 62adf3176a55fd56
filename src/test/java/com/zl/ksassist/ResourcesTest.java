/*
 * Runs with a plain Application, so the app's own startup code does not run, and inflates under a
 * light framework theme. One test inflates every layout and checks the views that screens cast or
 * whose backgrounds they change. The other checks the format strings and array sizes the code
 * depends on.
 */
package com.zl.ksassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
	/**
	 * Layouts are inflated under this framework theme rather than bare application context.
	 */
	private Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
			android.R.style.Theme_Light_NoTitleBar);

	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeNeeds() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Reflection over R.layout's fields covers every layout, including new ones, without
		// editing the test.
		for (Field f : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(f.getInt(null), null));
			} catch (RuntimeException e) {
				// Rewrapping names the failing layout, which the inflation error alone may not
				// show.
				throw new AssertionError("layout " + f.getName(), e);
			}
		}
		// QuestionActivity/ReciteQuestionActivity cast the title's params to FrameLayout's;
		// DetailWrapper calls getBackground().setAlpha() on these views.
		for (int layout : new int[] { R.layout.activity_question, R.layout.activity_question_night,
				R.layout.activity_recite_question }) {
			View v = inflater.inflate(layout, null);
			// A null root drops only the root's params; tv_title's come from its parent, so this
			// checks that parent is a FrameLayout.
			assertTrue(v.findViewById(R.id.tv_title).getLayoutParams() instanceof FrameLayout.LayoutParams);
		}
		assertNotNull(inflater.inflate(R.layout.activity_question, null).findViewById(R.id.tv_question_desc).getBackground());
		View detail = inflater.inflate(R.layout.item_detail, null);
		assertNotNull(detail.findViewById(R.id.tv_answer).getBackground());
		assertNotNull(detail.findViewById(R.id.tv_detail_prompt).getBackground());
		// Each of these four row layouts needs its own background drawable on the root.
		for (int layout : new int[] { R.layout.item_radio, R.layout.item_check, R.layout.item_text, R.layout.item_blank }) {
			assertNotNull(inflater.inflate(layout, null).getBackground());
		}
	}

	@Test
	public void formatStringsTakeTheCallersArguments() {
		// Each format must take the arguments in this order; e.g. question_no with 3 and 题干 gives
		// 3、题干.
		assertEquals("3、题干", ctx.getString(R.string.question_no, 3, "题干"));
		assertEquals("2. 子题", ctx.getString(R.string.detail_no, 2, "子题"));
		// Only checks that the second argument appears, leaving the rest of the wording free.
		assertTrue(ctx.getString(R.string.answer, "A", "B", "回答错误").contains("B"));
		assertEquals("第1空", ctx.getString(R.string.blank_tip, 1));
		assertEquals("共5题", ctx.getString(R.string.total_question_count, 5));
		// HomeActivityTest taps menu rows by position, so a changed count shifts which action a
		// position runs.
		assertEquals(9, ctx.getResources().getStringArray(R.array.functions).length);
		assertEquals(8, ctx.getResources().getStringArray(R.array.more).length);
	}
}
