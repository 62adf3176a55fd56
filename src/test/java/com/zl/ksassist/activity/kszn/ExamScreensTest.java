/*
 * Robolectric tests that drive the exam screens: a mock exam whose per-type question counts are
 * set on the settings screens first, an online exam whose answers are posted to the backend and
 * scored, a countdown left early, and the guide list with its detail. Helpers read text views,
 * wait for lists to fill or for the shown question to change, tap options right or wrong, and read
 * the latest alert dialog. Each wait polls Banks.idle for at most 200 rounds and then returns what
 * is there, so a stuck screen fails an assertion instead of hanging. Banks.install runs before
 * every test.
 */
package com.zl.ksassist.activity.kszn;

import static com.zl.ksassist.Screens.open;
import static com.zl.ksassist.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.countdown.CountdownActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {
	/**
	 * Requests made during a test are read back through stub.received(path), as a list of
	 * parameter maps.
	 */
	@Rule
	public Backend stub = new Backend();

	/**
	 * Assigned only by the online exam test, so that the After method can destroy that activity;
	 * stays null in the other tests.
	 */
	private ActivityController<FKSActivity> exam;

	@Before
	public void installBank() {
		Banks.install();
	}

	@After
	public void stopExamTimers() {
		// Null in every test except the online exam, so the guard skips destroy there.
		if (exam != null) {
			exam.destroy();
		}
	}

	/**
	 * Casts to TextView, so a missing id throws NullPointerException and a view of another kind
	 * throws ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Looks in the whole window through the decor view, so it finds views anywhere on the screen.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static List<String> rows(ListView list, int id) {
		// Adapters can fill after the screen opens, so this idles while the list is empty; after
		// 200 rounds it reads whatever count there is, possibly zero.
		for (int i = 0; i < 200 && list.getCount() == 0; i++) {
			Banks.idle();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as the convert view builds a fresh row each time, so rows are read
			// independently of what the ListView has laid out.
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	/** Waits for the question screen to show a question other than {@code shown}; returns it. */
	private static String next(Activity a, String shown) {
		// With shown "" this waits for the first non-empty question; it returns the text even if
		// it never changed.
		for (int i = 0; i < 200 && text(a, R.id.tv_question_desc).equals(shown); i++) {
			Banks.idle();
		}
		return text(a, R.id.tv_question_desc);
	}

	/** Taps the keys of the answer (right) or its first other key (wrong), then 提交答案 where shown. */
	private static void choose(Activity a, String answer, boolean right) {
		ViewGroup options = (ViewGroup) a.findViewById(R.id.line_content);
		// The answer is split on spaces so multi-key answers such as "A C" match each key.
		// Precedence makes the condition right ? key : (!key && wrong++ == 0), and wrong grows
		// only on non-key options. Example: answer "A", options A B C D, right false: only B is
		// tapped.
		for (int i = 0, wrong = 0; i < options.getChildCount(); i++) {
			boolean key = Arrays.asList(answer.split(" ")).contains(text(options.getChildAt(i), R.id.tv_key));
			if (right ? key : !key && wrong++ == 0) {
				options.getChildAt(i).performClick();
			}
		}
		// The answer button is tapped only where it is visible, so the helper works on screens
		// with or without it.
		if (a.findViewById(R.id.btn_answer).getVisibility() == View.VISIBLE) {
			a.findViewById(R.id.btn_answer).performClick();
		}
		Banks.idle();
	}

	private static String dialog() {
		// Returns "" before any dialog exists, so startsWith checks in polling loops never see
		// null; a null message becomes "null" through String.valueOf.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void mockExamHoldsTheSetCountsAndScoresTheAnswers() throws Exception {
		// Sets the counts through the settings screens and saves them before the mock exam opens,
		// so the exam picks up these numbers.
		KSSettingActivity set = open(KSSettingActivity.class, new Intent().putExtra("title", "考试设置"));
		set.findViewById(R.id.btn_count_set).performClick();
		KSCountSettingActivity counts = open(KSCountSettingActivity.class, started(set, KSCountSettingActivity.class));
		// Rows whose type is not in the map get setText(null), which TextView shows as empty.
		Map<String, String> want = Map.of("A1型题", "2", "A3型题", "5", "A4型题", "1", "B1型题", "1");
		ViewGroup items = (ViewGroup) counts.findViewById(R.id.line_item);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			((EditText) item.findViewById(R.id.et_number)).setText(want.get(text(item, R.id.tv_name)));
		}
		counts.findViewById(R.id.btn_save).performClick();

		KSActivity ks = open(KSActivity.class, new Intent().putExtra("categoryName", "模拟考试"));
		Map<String, Integer> perType = new TreeMap<String, Integer>();
		int n = 0;
		// The first next(ks, "") waits for any question; each later round waits until the text
		// differs from the one just answered.
		for (String shown = next(ks, ""); ; shown = next(ks, shown), n++) {
			// the shown question's type and key, from the bank
			String[] q = MainApplication.getDb().get_table("select L.queTypeId, Q.answer from tQue Q, tCateList L where"
					+ " Q.cateListId = L.cateListId and Q.queText = ?", new String[] { text(ks, R.id.tv_detail_desc) }).rows.get(0);
			// The type id and key are looked up by the question's exact text; rows.get(0) throws
			// if no question matches. A TreeMap keeps ids sorted, so toString is stable.
			perType.merge(q[0], 1, Integer::sum);
			// n starts at 0, so questions 0, 2 and 4 are answered rightly and 1, 3 and 5 wrongly.
			choose(ks, q[1], n % 2 == 0); // right, wrong, right, ...
			// The submit button shows on the last question, so the loop stops there instead of
			// tapping next.
			if (ks.findViewById(R.id.btn_submit_ks).getVisibility() == View.VISIBLE) {
				break;
			}
			ks.findViewById(R.id.btn_next).performClick();
		}
		// A1 2 of 5, A3 all 2 (5 asked), A4 1 of 2, B1 1 of 2
		assertEquals("{1=2, 3=2, 4=1, 7=1}", perType.toString());
		// The totals follow from the loop: 2+2+1+1 = 6 questions and three right answers, so 3/6
		// gives 50%.
		ks.findViewById(R.id.btn_submit_ks).performClick();
		KSResultActivity result = open(KSResultActivity.class, started(ks, KSResultActivity.class));
		assertEquals("6 3 50%", text(result, R.id.tv_total) + " " + text(result, R.id.tv_right) + " " + text(result, R.id.tv_rate));
	}

	@Test
	public void onlineExamListsExamsSendsTheAnswersAndShowsTheirScore() {
		// The three exams come from the backend stub; row 1 is 心内科出科考试.
		ExamsActivity exams = open(ExamsActivity.class, new Intent());
		ListView list = (ListView) exams.findViewById(R.id.list_exams);
		assertEquals(Arrays.asList("护理部第一次模拟考试", "心内科出科考试", "急诊科技能考核"), rows(list, R.id.text_exam_name));
		list.performItemClick(null, 1, 1);
		// Kept in the exam field so the After method destroys this activity when the test ends.
		exam = Robolectric.buildActivity(FKSActivity.class, started(exams, FKSActivity.class)).setup();
		FKSActivity fks = exam.get();
		String shown = next(fks, "");
		choose(fks, "B", true); // 6001
		fks.findViewById(R.id.btn_next).performClick();
		shown = next(fks, shown);
		// With key "A" and right false, the helper taps the first other option, B.
		choose(fks, "A", false); // 6002: B, not A
		// Moves past the remaining questions unanswered, at most 5 times, waiting for each new
		// question before checking for the submit button again.
		for (int i = 0; i < 5 && fks.findViewById(R.id.btn_submit_ks).getVisibility() != View.VISIBLE; i++) {
			fks.findViewById(R.id.btn_next).performClick();
			shown = next(fks, shown);
		}
		fks.findViewById(R.id.btn_submit_ks).performClick();
		// The score arrives by dialog after the request completes, so this polls until its message
		// starts with the score prefix.
		for (int i = 0; i < 200 && !dialog().startsWith("你的得分为："); i++) {
			Banks.idle();
		}
		// Only the two answered questions are sent; the second carries B because that was the
		// option tapped.
		assertEquals("[{\"queid\":\"6001\",\"useranswer\":\"B\"},{\"queid\":\"6002\",\"useranswer\":\"B\"}]",
				stub.received("/apiApp/doExam.php").get(0).get("examData"));
		assertEquals("你的得分为：20", dialog());
		ExamResultsActivity results = open(ExamResultsActivity.class, new Intent());
		// The results list shows the score that the backend stub returned for the submitted exam.
		assertEquals(Arrays.asList("20分"), rows((ListView) results.findViewById(R.id.list_exams), R.id.text_exam_status));
	}

	@Test
	public void countdownLeftBeforeItsEndOpensNoExam() {
		ExamsActivity exams = open(ExamsActivity.class, new Intent());
		ListView list = (ListView) exams.findViewById(R.id.list_exams);
		// Called only to wait until the list has rows before clicking one.
		rows(list, R.id.text_exam_name);
		list.performItemClick(null, 2, 2); // 急诊科技能考核 starts in 10 minutes
		ActivityController<CountdownActivity> countdown = Robolectric.buildActivity(CountdownActivity.class,
				started(exams, CountdownActivity.class)).setup();
		// The countdown is left through its back button and then driven through pause, stop and
		// destroy.
		countdown.get().findViewById(R.id.btn_back).performClick();
		countdown.pause().stop().destroy();
		// Advancing the main looper 11 minutes goes past the 10-minute start, so any pending start
		// would have fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertNull(shadowOf(countdown.get()).getNextStartedActivity());
	}

	@Test
	public void guideListsTheBankTitlesAndARowOpensItsText() {
		// The guide rows are the titles held in the installed bank.
		KSZNActivity guide = open(KSZNActivity.class, new Intent());
		ListView list = (ListView) guide.findViewById(R.id.lv_ksinfo);
		assertEquals(Arrays.asList("考试时间", "报名条件"), rows(list, R.id.tv_more));
		list.performItemClick(null, 1, 1);
		KSZNDetailActivity detail = open(KSZNDetailActivity.class, started(guide, KSZNDetailActivity.class));
		// Title and body are joined with | so that one assertion checks both.
		assertEquals("报名条件|取得护士执业资格后从事护理工作满规定年限。", text(detail, R.id.tv_title) + "|" + text(detail, R.id.tv_detail));
	}
}
