/*
 * Checks that installing a subject's bank makes it the open database, and that a new
 * MainApplication on the same base context reopens both the subject and the bank. Also checks that
 * a chapter in the free trial yields five question ids.
 */
package com.zl.ksassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.Context;

import com.zl.ksassist.db.QuestionTable;

import SQLite3.TableResult;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Rule
	public Backend stub = new Backend();

	@Test
	public void bankOfTheCurrentSubjectOpensAndSurvivesARestart() throws Exception {
		// Each test starts with no subject and no open bank, so both hold before install.
		assertNull(MainApplication.getInstance().getCurrentSubject());
		assertNull(MainApplication.getDb());
		Banks.install();
		assertTrue(MainApplication.getInstance().isNewDb());
		// The first row under parent 1 must be the stub bank's first chapter, proving the
		// downloaded file is the one opened.
		TableResult chapters = MainApplication.getDb().get_table("select cateName from tCate where faId = 1");
		assertEquals("第一章 单选与多选", chapters.rows.get(0)[0]);

		// A new application attached to the same base context reads the same saved subject and
		// files, as after a process restart; attachBaseContext is protected, hence reflection.
		MainApplication restarted = new MainApplication();
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		restarted.onCreate();
		assertEquals("101", MainApplication.getInstance().getCurrentSubject().getId());
		assertNotNull(MainApplication.getDb());
	}

	@Test
	public void freeTrialShowsFiveQuestionsOfAChapter() {
		Banks.install();
		List<Integer> ids = new ArrayList<Integer>();
		// Category 11 is opened as 第一章 elsewhere in these tests; under the trial it must give
		// exactly five ids.
		QuestionTable.getQuestionIdsByCategory(MainApplication.getDb(), 11, ids);
		assertEquals(5, ids.size());
	}
}
