/*
 * Each test installs the stub bank or saves settings, then drives one piece of app code and checks
 * its result. That code is a QuestionTable query, a private activity method called by reflection,
 * or a screen built by Robolectric. Waits idle the main looper in bounded loops, so a slow
 * condition fails at the assert instead of hanging.
 */
package com.zl.ksassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.activity.category.YatiCategoryInfoActivity;
import com.zl.ksassist.activity.datarecovery.DataRecoveryActivity;
import com.zl.ksassist.activity.question.NoteQuesionActivity;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.record.RecordListActivity;
import com.zl.ksassist.activity.search.SearchCategoryActivity;
import com.zl.ksassist.activity.statical.StaticalActivity;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.FileUtil;

import SQLite3.Database;

/**
 * Rules of the practice screens and of the bank they read, each through the code that holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeRulesTest {

	@Rule
	public Backend stub = new Backend();

	@Test
	public void randomPracticeIsNotInChapterOrder() {
		Banks.install();
		Set<List<Integer>> orders = new HashSet<List<Integer>>();
		// Five draws pass if any two orders differ, so a chance repeat of one order is tolerated.
		for (int i = 0; i < 5; i++) {
			List<Integer> ids = new ArrayList<Integer>();
			QuestionTable.getQuestionIdsByRandom(MainApplication.getDb(), ids);
			orders.add(ids);
		}
		assertTrue(orders.size() > 1);
	}

	@Test
	public void repairKeepsTheProgressOfTheLastQuestion() throws Exception {
		Banks.install();
		File bank = FileUtil.getFileByName("hl101/MedicalDB.db");
		// Repair reads its fresh bank from a new subfolder beside the current one, so the
		// installed file is copied there to serve as the new bank.
		new File(bank.getParentFile(), "new").mkdir();
		Files.copy(bank.toPath(), new File(bank.getParentFile(), "new/MedicalDB.db").toPath());
		// The status changes only in the open bank, so the copy keeps question 1021's original
		// value.
		MainApplication.getDb().exec("update tQue set userStatus = 2 where queId = 1021", null);
		Database old = MainApplication.getInstance().getDatabaseByName("/MedicalDB.db");
		Database fresh = MainApplication.getInstance().getDatabaseByName("/new/MedicalDB.db");
		// updateTQueData is private, hence reflection; the activity is only built, not created, so
		// no dialog or download starts.
		ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(DataRecoveryActivity.class).get(),
				"updateTQueData", ClassParameter.from(Database.class, old), ClassParameter.from(Database.class, fresh));
		// get_table returns text, so status 2 reads back as "2".
		assertEquals("2", old.get_table("select userStatus from tQue where queId = 1021").rows.get(0)[0]);
	}

	@Test
	public void recordOfAnsweredOneQuestionChapterStartsAtItsQuestion() throws Exception {
		Banks.install();
		// A new category 14 under parent 1 takes over list 111, and one question of the bank is
		// given status 3.
		MainApplication.getDb().exec("insert into tCate (cateId, cateName, faId) values (14, '单题', 1)", null);
		MainApplication.getDb().exec("update tCateList set cateId = 14 where cateListId = 111", null);
		MainApplication.getDb().exec("update tQue set userStatus = 3 where queId = 1016", null);
		CategoryInfo info = ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(RecordListActivity.class).get(),
				"getCateInfo", ClassParameter.from(int.class, 14));
		// The record info for category 14 must report a count of 1.
		assertEquals(1, info.getCount());
	}

	@Test
	public void questionTextFallsBackToTheParchmentColour() {
		// Runs without a bank: background 1 is saved with a green text colour, and the question
		// text must still show the parchment colour.
		MainApplication.getInstance().getConfig().edit().putInt("background", 1)
				.putInt("textColor", R.color.text_green).commit();
		// create alone runs onCreate, which colours the question text.
		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
				new Intent().putExtra("categoryId", 11).putExtra("categoryName", "第一章")).create().get();
		assertEquals(question.getResources().getColor(R.color.text_parchment),
				((TextView) question.findViewById(R.id.tv_question_desc)).getCurrentTextColor());
	}

	@Test
	public void categorySearchCountsOnlyTheListedQuestions() {
		Banks.install();
		SearchCategoryActivity search = Robolectric.buildActivity(SearchCategoryActivity.class,
				new Intent().putExtra("condition", "第一章")).setup().get();
		ListView rows = (ListView) search.findViewById(R.id.lv_practice);
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			Banks.idle();
		}
		// The first row's count is formatted through total_question_count and must be 9.
		assertEquals("共9题", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void treeScreensTakeBackTheirOwnTitleAtTheTop() throws Exception {
		Banks.install();
		// The statistics tree is checked first, in the default bank mode.
		assertEquals("统计分析", titleAfterARowAndBack(Robolectric.setupActivity(StaticalActivity.class), R.id.lv_statical));
		// Switching to yati mode and adding a ytCate row gives the quanti tree a row to open.
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_YATI);
		MainApplication.getDb().exec("insert into ytCate values (3, '圈题卷一上', 2, 1, 9, 0)", null);
		Intent quanti = new Intent().putExtra("type", YatiCategoryInfoActivity.TYPE_QUANTI);
		assertEquals("圈题试题", titleAfterARowAndBack(
				Robolectric.buildActivity(YatiCategoryInfoActivity.class, quanti).setup().get(), R.id.lv_practice));
	}

	/**
	 * Waits up to 200 idle rounds for the list to fill, opens its first row, goes back once and
	 * returns the title then shown.
	 */
	private static String titleAfterARowAndBack(Activity a, int list) {
		ListView rows = (ListView) a.findViewById(list);
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			Banks.idle();
		}
		rows.performItemClick(null, 0, 0);
		Banks.idle();
		// Back from one level down must restore the screen's own title, not the row's name.
		a.findViewById(R.id.btn_back).performClick();
		Banks.idle();
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void notesWithoutAQuestionSaySoAndClose() {
		Banks.install();
		// A plain activity serves only as launcher, so the intent from actionLaunch can be caught
		// and replayed.
		Activity from = Robolectric.setupActivity(Activity.class);
		NoteQuesionActivity.actionLaunch(from);
		NoteQuesionActivity notes = Robolectric.buildActivity(NoteQuesionActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The notes screen finishes by itself when it finds no question; this waits up to 200 idle
		// rounds for that.
		for (int i = 0; i < 200 && !notes.isFinishing(); i++) {
			Banks.idle();
		}
		assertEquals("没有符合条件的题目！", ShadowToast.getTextOfLatestToast());
		assertTrue(notes.isFinishing());
	}
}
