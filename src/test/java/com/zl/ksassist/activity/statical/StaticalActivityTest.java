/*
 * Robolectric test that the statistics screen, after two answers are recorded through
 * HistoryTable, shows the chapter's question count and its done and right ratios. Tapping the
 * category row replaces the list with its chapters, and row waits for each list to show the
 * expected name.
 */
package com.zl.ksassist.activity.statical;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.db.HistoryTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticalActivityTest {
	@Rule
	public Backend stub = new Backend();

	@Before
	public void installBank() {
		Banks.install();
	}

	/**
	 * Polls until the first row carries name; it returns the first row even if that never happens,
	 * so the later assertions fail.
	 */
	private static View row(ListView lv, String name) {
		for (int i = 0; i < 200 && (lv.getCount() == 0 || !name.equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_name))); i++) {
			Banks.idle();
		}
		return lv.getAdapter().getView(0, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chapterRowCountsAnswersAndLeavesOutDeletedQuestion() {
		// The answers are written before the screen is built, so the first load already counts
		// them.
		HistoryTable.instance.answer(MainApplication.getDb(), 1001, 3, 0, "A");
		HistoryTable.instance.answer(MainApplication.getDb(), 1002, 2, 0, "A");
		StaticalActivity a = Robolectric.buildActivity(StaticalActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StaticalActivity.class)).setup().get();
		ListView lv = a.findViewById(R.id.lv_statical);
		// Row 0 is tapped with the freshly built 基础知识 row as its view.
		lv.performItemClick(row(lv, "基础知识"), 0, 0);
		View chapter = row(lv, "第一章 单选与多选");
		assertEquals("9", text(chapter, R.id.tv_count));
		// 2/9 gives the 2 answered questions out of the chapter's 9.
		assertEquals("2/9", text(chapter, R.id.tv_record_radio));
		// Of the two answers, only 1001's A matches its key, which gives 1/2.
		assertEquals("1/2", text(chapter, R.id.tv_right_radio));
	}
}
