/*
 * Robolectric tests for three question side screens: a note saved and shown again and then listed,
 * an error report refused when empty and otherwise posted to the backend, and the question type
 * intro. Each test opens its screen through Screens.open after Banks.install and a fresh Backend
 * rule.
 */
package com.zl.ksassist.activity.question;

import static com.zl.ksassist.Screens.open;
import static com.zl.ksassist.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
	@Rule
	public Backend stub = new Backend();

	@Before
	public void installBank() {
		Banks.install();
	}

	/**
	 * Polls until a question is set, giving up after 200 idle rounds.
	 */
	private static void load(QuestionActivity a) {
		for (int i = 0; i < 200 && a.question == null; i++) {
			Banks.idle();
		}
	}

	@Test
	public void noteIsSavedShownAgainAndListed() {
		QuestionActivity qa = open(QuestionActivity.class, new Intent().putExtra("categoryId", 11).putExtra("categoryName", "第一章"));
		load(qa);
		qa.findViewById(R.id.btn_note).performClick();
		// The same intent is reused below to open the note screen a second time, so the saved text
		// must be read back from storage.
		Intent note = started(qa, NoteActivity.class);
		NoteActivity na = open(NoteActivity.class, note);
		((EditText) na.findViewById(R.id.et_note)).setText("皮肤最大");
		na.findViewById(R.id.btn_save).performClick();
		assertTrue(na.isFinishing());
		na = open(NoteActivity.class, note);
		assertEquals("皮肤最大", ((EditText) na.findViewById(R.id.et_note)).getText().toString());
		// actionLaunch starts the note list from qa, and started() then picks up that intent.
		NoteQuesionActivity.actionLaunch(qa);
		NoteQuesionActivity list = open(NoteQuesionActivity.class, started(qa, NoteQuesionActivity.class));
		load(list);
		assertTrue(list.questionIds.contains(1001));
	}

	@Test
	public void emptyReportIsRefusedAndReportReachesServer() {
		ErrorCorrectionActivity a = open(ErrorCorrectionActivity.class, new Intent().putExtra("queId", "1001"));
		// The empty submit only shows a toast; no request is sent.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入纠错内容！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_content)).setText("答案有误");
		a.findViewById(R.id.btn_submit).performClick();
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Banks.idle();
		}
		assertTrue(a.isFinishing());
		// Exactly one request confirms that the empty attempt never reached the server.
		assertEquals(1, stub.received("/mobi/errorReport.php").size());
		Map<String, String> p = stub.received("/mobi/errorReport.php").get(0);
		// subjectId 101 is sent without being set by the test.
		assertEquals("1001|答案有误|101", p.get("queId") + "|" + p.get("content") + "|" + p.get("subjectId"));
	}

	@Test
	public void typeIntroShowsTypeNameAndClosesOnTap() {
		// The type extra is the enum value itself, so it travels as a serializable extra.
		CategoryTypeActivity a = open(CategoryTypeActivity.class, new Intent().putExtra("type", QuestionType.X));
		assertEquals("X型题", ((TextView) a.findViewById(R.id.tv_type_name)).getText().toString());
		a.findViewById(R.id.layout_category_type).performClick();
		assertTrue(a.isFinishing());
	}
}
