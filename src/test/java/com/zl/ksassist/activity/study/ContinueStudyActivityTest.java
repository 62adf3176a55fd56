/*
 * Drives one study set from creation to score under Robolectric. A practice set is created with a
 * count per question type, and the Backend rule records the request. The record list then opens
 * the set in ContinueStudyActivity, where two questions are answered and submitted, and the test
 * waits for the score dialog. Background work is advanced by Banks.idle() in loops capped at 200
 * rounds, and each loop waits for a visible sign such as rows added, a dialog gone or a button
 * shown.
 */
package com.zl.ksassist.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContinueStudyActivityTest {
	@Rule
	public Backend stub = new Backend();

	@Test
	public void aStudySetOpensIsAnsweredAndSubmitted() throws Exception {
		// the question screens keep their history in the current bank
		Banks.install();
		// The user id is put into the app config before any screen is built, so it is already
		// there when the screens start.
		MainApplication.getInstance().getConfig().edit().putString("fuserid", "u1").commit();
		Intent sid = new Intent().putExtra("sid", "501");
		CreatePracticeActivity create = Robolectric.buildActivity(CreatePracticeActivity.class, sid).setup().get();
		LinearLayout types = (LinearLayout) create.findViewById(R.id.line_que_types);
		// Waits for the question-type rows to be built; if none come within 200 rounds, getChildAt
		// below returns null and the test fails there.
		for (int i = 0; i < 200 && types.getChildCount() == 0; i++) {
			Banks.idle();
		}
		// a count typed and cleared again asks for none of that type
		((EditText) types.getChildAt(1).findViewById(R.id.et_que_count)).setText("1");
		((EditText) types.getChildAt(1).findViewById(R.id.et_que_count)).setText("");
		((EditText) types.getChildAt(0).findViewById(R.id.et_que_count)).setText("2");
		// The click shows a dialog, and the loop waits until that dialog is no longer showing,
		// which ends the create request.
		create.findViewById(R.id.btn_create_practice).performClick();
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Banks.idle();
		}
		// Only row 0 keeps a count, 2, so the map holds the single key "1" with value "2"; the row
		// typed and then cleared leaves no entry.
		assertEquals("{\"1\":\"2\"}", stub.received("/apiApp/studyDiyContinue.php").get(0).get("queTypeNum"));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		StudyRecordListActivity records = Robolectric.buildActivity(StudyRecordListActivity.class, sid).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_study_record_list);
		for (int i = 0; i < 200 && list.getCount() == 0; i++) {
			Banks.idle();
		}
		// Row 0 must start ContinueStudyActivity; that same started intent, with its extras, is
		// then used to build the study screen.
		list.performItemClick(null, 0, 0);
		Intent in = shadowOf(records).getNextStartedActivity();
		assertEquals(ContinueStudyActivity.class.getName(), in.getComponent().getClassName());

		ContinueStudyActivity study = Robolectric.buildActivity(ContinueStudyActivity.class, in).setup().get();
		// The radio view exists only once the first question has loaded.
		for (int i = 0; i < 200 && study.findViewById(R.id.radio) == null; i++) {
			Banks.idle();
		}
		((View) study.findViewById(R.id.radio).getParent()).performClick();
		// Moves to the second question; the submit button is awaited until it becomes visible.
		study.findViewById(R.id.btn_next).performClick();
		View submit = study.findViewById(R.id.btn_submit_ks);
		for (int i = 0; i < 200 && submit.getVisibility() != View.VISIBLE; i++) {
			Banks.idle();
		}
		((View) study.findViewById(R.id.radio).getParent()).performClick();
		// One idle round lets the second answer's click take effect before submitting.
		Banks.idle();
		submit.performClick();
		for (int i = 0; i < 200 && !score().startsWith("你的得分为："); i++) {
			Banks.idle();
		}
		String sent = stub.received("/apiApp/doStudy.php").get(0).get("examData");
		// Splitting on "useranswer" gives one piece more than there are matches: two answers give
		// three pieces, and 3 - 1 = 2.
		assertEquals(2, sent.split("useranswer").length - 1);
		assertTrue(score().startsWith("你的得分为："));
	}

	/**
	 * Returns the latest alert dialog's message, or "" while none has been shown, so the
	 * startsWith call in the waiting loop never meets null.
	 */
	private static String score() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
