/*
 * Robolectric tests for the practice modes: reciting, the answer card's wrong tab, collecting,
 * redoing wrong questions, resuming from the record, the picture viewer and display settings.
 * Tests open question screens on a chapter through the chapter intent helper, wait with load until
 * a question is set, and answer by tapping option rows. List screens are found by row text through
 * row and tapRow, which poll Banks.idle. State written by one screen, such as answers and
 * collections, is then read back through another screen or straight from the database.
 */
package com.zl.ksassist.activity.question;

import static com.zl.ksassist.Screens.open;
import static com.zl.ksassist.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.PhotoActivity;
import com.zl.ksassist.activity.category.CategoryInfoActivity;
import com.zl.ksassist.activity.collect.CollectListActivity;
import com.zl.ksassist.activity.collect.CollectQuestionActivity;
import com.zl.ksassist.activity.question.card.CardActivity;
import com.zl.ksassist.activity.record.RecordListActivity;
import com.zl.ksassist.activity.redoerror.ErrorQuestionActivity;
import com.zl.ksassist.activity.redoerror.RedoErrorListActivity;
import com.zl.ksassist.activity.set.SetActivity;
import com.zl.ksassist.activity.set.SetBackgroundActivity;
import com.zl.ksassist.activity.set.TextSizeActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Practice modes reached from the home grid and the chapter list, on the stand-in's bank 护理学（中级）
 * (free trial: the first 5 questions of a chapter; chapter 11 starts 1001 A, 1002 B, 1003 C).
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeModesTest {
	/**
	 * Each test gets a fresh Backend rule; Banks.install runs before it.
	 */
	@Rule
	public Backend stub = new Backend();

	@Before
	public void installBank() {
		Banks.install();
	}

	/**
	 * Waits for the question field to be set, at most 200 idle rounds, and then returns even if it
	 * is still null.
	 */
	private static void load(QuestionActivity a) {
		for (int i = 0; i < 200 && a.question == null; i++) {
			Banks.idle();
		}
	}

	/**
	 * The categoryName text only labels the screen; categoryId picks the chapter, for example 11.
	 */
	private static Intent chapter(int id) {
		return new Intent().putExtra("categoryId", id).putExtra("categoryName", "第" + id + "章");
	}

	/**
	 * Reads the detail id of the first detail, which is the shown question in these single-detail
	 * chapters.
	 */
	private static int shownId(QuestionActivity a) {
		return a.question.getDetails().get(0).getQuestionDeatilId();
	}

	/** The option row (0 = A) of the shown question; tapping it answers. */
	private static View option(QuestionActivity a, int i) {
		// The first child of line_details holds the shown question's options in line_content.
		ViewGroup detail = (ViewGroup) ((ViewGroup) a.findViewById(R.id.line_details)).getChildAt(0);
		return ((ViewGroup) detail.findViewById(R.id.line_content)).getChildAt(i);
	}

	/**
	 * Joins the text of every TextView below v, each followed by '|'; a view that is neither a
	 * TextView nor a group gives "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		}
		return s.toString();
	}

	/** Waits for the list row showing text, then returns its position. */
	private static int row(AdapterView<?> list, String text) {
		// The update step idles after each full scan, so rows that arrive late are still found
		// within 200 rounds.
		for (int n = 0; n < 200; n++, Banks.idle()) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
					return i;
				}
			}
		}
		// Fails the test when no row matches; the return after it is only there because fail is a
		// method call.
		fail("no row " + text);
		return -1;
	}

	/**
	 * The fresh row view is passed with the adapter's item id, the same values a real tap gives,
	 * and returned so callers can read its text.
	 */
	private static View tapRow(AdapterView<?> list, String text) {
		int i = row(list, text);
		View v = list.getAdapter().getView(i, null, list);
		list.performItemClick(v, i, list.getAdapter().getItemId(i));
		return v;
	}

	private static String db(String sql) throws Exception {
		// Returns the first column of the first row; an empty result throws.
		return MainApplication.getDb().get_table(sql).rows.get(0)[0];
	}

	@Test
	public void reciteModeShowsAnswersAndRecordsNothing() throws Exception {
		CategoryInfoActivity cat = open(CategoryInfoActivity.class, new Intent());
		ListView lv = cat.findViewById(R.id.lv_practice);
		tapRow(lv, "基础知识");
		cat.findViewById(R.id.switch_main).performClick();
		// Opens the chapter in recite mode, which starts ReciteQuestionActivity.
		tapRow(lv, "第一章 单选与多选");
		ReciteQuestionActivity recite = open(ReciteQuestionActivity.class, started(cat, ReciteQuestionActivity.class));
		for (int i = 0; i < 200 && recite.question == null; i++) {
			Banks.idle();
		}
		TextView answer = recite.findViewById(R.id.tv_question_answer);
		// The shown text is passed as the failure message, so a mismatch reports what was actually
		// on screen.
		assertTrue(answer.getText().toString(), answer.getText().toString().startsWith("答案：皮肤"));
		recite.findViewById(R.id.btn_next).performClick();
		// Checked with no wait after next, so the next answer must already be shown when the click
		// returns.
		assertTrue(answer.getText().toString(), answer.getText().toString().startsWith("答案：60-100次/分"));
		recite.finish();
		// Checked after finish so that anything written on leaving the screen would also be
		// counted.
		assertEquals("0", db("select count(*) from tQue where userStatus <> 0 or userAnswer <> ''"));
	}

	@Test
	public void wrongAnswerIsOnTheCardsWrongTabAndJumpsToItsQuestion() {
		// Starts at 1002, whose key is B, so tapping option 0 (A) answers it wrongly.
		QuestionActivity qa = open(QuestionActivity.class, chapter(11).putExtra("initMedicalID", 1002));
		load(qa);
		option(qa, 0).performClick();
		CategoryInfoActivity cat = open(CategoryInfoActivity.class, new Intent());
		ListView lv = cat.findViewById(R.id.lv_practice);
		tapRow(lv, "基础知识");
		// The ibtn_tika button sits inside the chapter row, so it is found on a freshly built row
		// and clicked there.
		lv.getAdapter().getView(row(lv, "第一章"), null, lv).findViewById(R.id.ibtn_tika).performClick();
		CardActivity card = open(CardActivity.class, started(cat, CardActivity.class));
		ListView cards = card.findViewById(R.id.lv_card);
		// Waits until the fifth card row exists, so the whole chapter is listed before filtering.
		row(cards, "5、");
		// After the wrong tab is chosen, only the one wrongly answered question is left.
		card.findViewById(R.id.btn_wrong).performClick();
		assertEquals(1, cards.getAdapter().getCount());
		tapRow(cards, "2、正常成人");
		QuestionActivity jumped = open(QuestionActivity.class, started(card, QuestionActivity.class));
		load(jumped);
		assertEquals(1002, shownId(jumped));
	}

	@Test
	public void questionCollectedOnTheQuestionScreenIsListed() {
		// Chapter 11 opens on 1001, the question collected here.
		QuestionActivity qa = open(QuestionActivity.class, chapter(11));
		load(qa);
		qa.findViewById(R.id.btn_collect).performClick();
		CollectListActivity list = open(CollectListActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.lv_practice);
		String shown = texts(tapRow(lv, "第一章 单选与多选"));
		assertTrue(shown, shown.contains("共1题"));
		CollectQuestionActivity collected = open(CollectQuestionActivity.class, started(list, CollectQuestionActivity.class));
		load(collected);
		assertEquals(Arrays.asList(1001), collected.questionIds);
	}

	@Test
	public void wrongQuestionIsListedForRedoUntilAnsweredRightly() {
		QuestionActivity qa = open(QuestionActivity.class, chapter(11));
		load(qa);
		// Option 1 is B, and 1001's key is A, so this answer goes to the error list.
		option(qa, 1).performClick();
		RedoErrorListActivity list = open(RedoErrorListActivity.class, new Intent());
		tapRow((ListView) list.findViewById(R.id.lv_practice), "第一章 单选与多选");
		ErrorQuestionActivity redo = open(ErrorQuestionActivity.class, started(list, ErrorQuestionActivity.class));
		load(redo);
		assertEquals(1001, shownId(redo));
		// Answering A, the right key, removes 1001 from the list, as the empty adapter shows.
		option(redo, 0).performClick();
		list = open(RedoErrorListActivity.class, new Intent());
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_practice)).getAdapter().getCount());
	}

	@Test
	public void recordResumesAtTheQuestionAfterTheAnsweredOnes() {
		QuestionActivity qa = open(QuestionActivity.class, chapter(11));
		load(qa);
		// 1001 answered A rightly, then next.
		option(qa, 0).performClick();
		qa.findViewById(R.id.btn_next).performClick();
		// The loading flag stays set while the next question loads; tapping before then would hit
		// the old rows.
		for (int i = 0; i < 200 && qa.loadingQuestion; i++) {
			Banks.idle();
		}
		// 1002 answered B, so two questions are done and the record shows question 3, 1003.
		option(qa, 1).performClick();
		RecordListActivity records = open(RecordListActivity.class, new Intent());
		ListView lv = records.findViewById(R.id.lv_practice);
		String shown = texts(tapRow(lv, "第一章 单选与多选"));
		assertTrue(shown, shown.contains("已做到第3题"));
		QuestionActivity resumed = open(QuestionActivity.class, started(records, QuestionActivity.class));
		load(resumed);
		assertEquals(1003, shownId(resumed));
	}

	@Test
	public void tappingAPictureInTheQuestionOpensTheViewer() {
		// Chapter 13 question 1014 has a picture in its text.
		QuestionActivity qa = open(QuestionActivity.class, chapter(13).putExtra("initMedicalID", 1014));
		load(qa);
		TextView desc = qa.findViewById(R.id.tv_question_desc);
		Spanned text = (Spanned) desc.getText();
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		ClickableSpan[] taps = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, pictures.length);
		assertEquals(1, taps.length);
		Layout l = desc.getLayout();
		int at = text.getSpanStart(taps[0]);
		// The touch lands 2 pixels inside the span's first character: padding plus its horizontal
		// offset, and padding plus its line's top.
		float x = desc.getTotalPaddingLeft() + l.getPrimaryHorizontal(at) + 2;
		float y = desc.getTotalPaddingTop() + l.getLineTop(l.getLineForOffset(at)) + 2;
		desc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down followed by an up at the same point makes a tap on the ClickableSpan.
		desc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class, started(qa, PhotoActivity.class)).setup();
		assertSame(pictures[0].getDrawable(), ((ImageView) photo.get().findViewById(R.id.img)).getDrawable());
		// turning the screen recreates the viewer, which still shows the picture
		photo.recreate();
		// assertSame checks that the recreated viewer shows the same Drawable object, not just an
		// equal picture.
		assertSame(pictures[0].getDrawable(), ((ImageView) photo.get().findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void displaySettingsReachTheQuestionScreen() {
		SetActivity set = open(SetActivity.class, new Intent());
		set.findViewById(R.id.btn_text_size).performClick();
		TextSizeActivity size = open(TextSizeActivity.class, started(set, TextSizeActivity.class));
		// 特大 maps to a text size of 28 px, which the question screen asserts below.
		tapRow((ListView) size.findViewById(R.id.lv_ts), "特大");
		size.findViewById(R.id.btn_confirm).performClick();
		set.findViewById(R.id.btn_set_background).performClick();
		SetBackgroundActivity bg = open(SetBackgroundActivity.class, started(set, SetBackgroundActivity.class));
		tapRow((AdapterView<?>) bg.findViewById(R.id.gview), "暗蓝色背景");

		QuestionActivity qa = open(QuestionActivity.class, chapter(11));
		load(qa);
		TextView desc = qa.findViewById(R.id.tv_question_desc);
		assertEquals(28f, desc.getTextSize(), 0f);
		assertEquals(qa.getColor(R.color.text_dark_blue), desc.getCurrentTextColor());
		// Both the text colour and the whole-screen background follow the chosen dark blue
		// background.
		assertEquals(qa.getColor(R.color.bg_dark_blue), ((ColorDrawable) qa.findViewById(R.id.whole).getBackground()).getColor());

		// Night mode is switched on from the settings screen that is still open; the question
		// screen is then opened again so it reads the new mode.
		set.findViewById(R.id.btn_mode_night).performClick();
		qa = open(QuestionActivity.class, chapter(11));
		load(qa);
		int itemBg = ((ColorDrawable) qa.findViewById(R.id.tv_question_desc).getBackground()).getColor();
		// Only the RGB bits are compared; masking with 0xFFFFFF drops the alpha byte.
		assertEquals(qa.getColor(R.color.night_item_bg) & 0xFFFFFF, itemBg & 0xFFFFFF);
		assertEquals(qa.getColor(R.color.content_color),
				((TextView) qa.findViewById(R.id.line_details).findViewById(R.id.tv_answer)).getCurrentTextColor());
	}
}
