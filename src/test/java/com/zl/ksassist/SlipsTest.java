package com.zl.ksassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.Intent;
import android.widget.TextView;

import com.zl.ksassist.activity.category.CategoryInfo;
import com.zl.ksassist.activity.datarecovery.DataRecoveryActivity;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.record.RecordListActivity;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.FileUtil;

import SQLite3.Database;

/**
 * The plain slips of the first commit, each through the code that had it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

	@Rule
	public Backend stub = new Backend();

	@Test
	public void randomPracticeIsNotInChapterOrder() {
		Banks.install();
		Set<List<Integer>> orders = new HashSet<List<Integer>>();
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
		new File(bank.getParentFile(), "new").mkdir();
		Files.copy(bank.toPath(), new File(bank.getParentFile(), "new/MedicalDB.db").toPath());
		MainApplication.getDb().exec("update tQue set userStatus = 2 where queId = 1021", null);
		Database old = MainApplication.getInstance().getDatabaseByName("/MedicalDB.db");
		Database fresh = MainApplication.getInstance().getDatabaseByName("/new/MedicalDB.db");
		ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(DataRecoveryActivity.class).get(),
				"updateTQueData", ClassParameter.from(Database.class, old), ClassParameter.from(Database.class, fresh));
		assertEquals("2", old.get_table("select userStatus from tQue where queId = 1021").rows.get(0)[0]);
	}

	@Test
	public void recordOfAnsweredOneQuestionChapterStartsAtItsQuestion() throws Exception {
		Banks.install();
		MainApplication.getDb().exec("insert into tCate (cateId, cateName, faId) values (14, '单题', 1)", null);
		MainApplication.getDb().exec("update tCateList set cateId = 14 where cateListId = 111", null);
		MainApplication.getDb().exec("update tQue set userStatus = 3 where queId = 1016", null);
		CategoryInfo info = ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(RecordListActivity.class).get(),
				"getCateInfo", ClassParameter.from(int.class, 14));
		assertEquals(1, info.getCount());
	}

	@Test
	public void questionTextFallsBackToTheParchmentColour() {
		MainApplication.getInstance().getConfig().edit().putInt("background", 1)
				.putInt("textColor", R.color.text_green).commit();
		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
				new Intent().putExtra("categoryId", 11).putExtra("categoryName", "第一章")).create().get();
		assertEquals(question.getResources().getColor(R.color.text_parchment),
				((TextView) question.findViewById(R.id.tv_question_desc)).getCurrentTextColor());
	}
}
