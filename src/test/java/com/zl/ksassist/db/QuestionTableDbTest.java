/*
 * Builds a small MedicalDB.db by hand with Android's SQLiteDatabase under zhukao/demo, a directory
 * matching the current subject's install_demo.zip link. The test then reads that file through the
 * app's SQLite3 Database with QuestionTable and writes an answer with HistoryTable. It checks that
 * a question type is promoted, that the options load, that the stored answer is scored right, and
 * that writing an answer updates both tQue and tQueLog.
 */
package com.zl.ksassist.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.impl.QuestionCheck;
import com.zl.ksassist.activity.subject.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import SQLite3.Database;

@RunWith(RobolectricTestRunner.class)
public class QuestionTableDbTest {

	@Test
	public void loadsAndScoresAQuestionThroughTheSQLite3StandIn() throws Exception {
		Subject subject = new Subject();
		subject.setDownlink("http://host/install_demo.zip");
		MainApplication.getInstance().saveCurrentSubject(subject);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zhukao/demo");
		dir.mkdirs();
		// The empty sign_new_db.txt file is created next to the database; only its existence is
		// set up here.
		new File(dir, "sign_new_db.txt").createNewFile();
		File file = new File(dir, "MedicalDB.db");
		SQLiteDatabase sq = SQLiteDatabase.openOrCreateDatabase(file, null);
		sq.execSQL("create table tCateList (cateListId, cateId, queTypeId, publicQueText, ord)");
		sq.execSQL("create table tQue (queId integer, cateListId, queText, answer, e4, prompt, ord, IsDel,"
				+ " e8, e9, e10, e11, userStatus, userAnswer, userTime, userNote, userFav)");
		sq.execSQL("create table tQueOpt (optId, queId, optName, optText)");
		sq.execSQL("create table tQueLog (queId, type, userStatus, userTime, userAnswer)");
		sq.execSQL("insert into tCateList values (9, 2, 1, null, 1)");
		// Question 5 sits in list 9, with answer 'A C' and the same text stored as userAnswer, so
		// comparing them should find it right.
		sq.execSQL("insert into tQue values (5, 9, 'q', 'A C', null, 'p', 1, 0, null, null, null, null, 0, 'A C', null, null, 0)");
		sq.execSQL("insert into tQueOpt values (1, 5, 'A', 'a'), (2, 5, 'B', 'b'), (3, 5, 'C', 'c')");
		sq.close();

		Database db = MainApplication.getDb();
		Question q = QuestionTable.getQuestionByQuestionId(db, 5, 1, true);
		// A type-1 question with a two-letter answer becomes a multiple choice (type 4).
		assertEquals(4, q.getQuestionType());
		QuestionCheck detail = (QuestionCheck) q.getDetails().get(0);
		assertEquals(3, detail.getChooses().size());
		assertTrue(q.isAnswerCompare() && detail.isAnswerRight());

		// The third argument, 3, is what comes back as the question's userStatus; the answer text
		// comes from the options the question calculates.
		HistoryTable.instance.answer(db, 5, 3, 9, detail.calculateAnswer());
		assertEquals("3", db.get_table("select userStatus from tQue where queId = ?", new String[] {"5"}).rows.get(0)[0]);
		// The log row holds the calculated answer "A C", which matches the stored userAnswer.
		assertEquals("A C", db.get_table("select userAnswer from tQueLog", null).rows.get(0)[0]);
	}
}
