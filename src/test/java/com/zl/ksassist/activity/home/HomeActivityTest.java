/*
 * Drives HomeActivity against the backend stub. Tests start the screen with or without an
 * installed bank, tap tabs, grid tiles and menu rows by position, and then read the next started
 * activity, the latest toast or a tree screen's title. Helpers read the next started intent, poll
 * for a toast, and find the view of the tab that is showing.
 */
package com.zl.ksassist.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.CategoryInfoActivity;
import com.zl.ksassist.activity.point.PointListActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.SubjectActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public Backend stub = new Backend();

	/** Taps a home tab and returns the view of the fragment it shows. */
	private static View tab(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		Banks.idle();
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_container);
		// Takes the first VISIBLE child, so views of hidden tabs are passed over; returns null
		// when none is visible.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	private static String started(HomeActivity home) {
		Intent in = shadowOf(home).getNextStartedActivity();
		// Null when nothing was started; each call consumes one started intent.
		return in == null ? null : in.getComponent().getClassName();
	}

	private static void awaitToast(String text) {
		// Stops once the latest toast has the text or after 200 idle rounds; callers assert
		// afterwards.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Banks.idle();
		}
	}

	@Test
	public void firstStartWithoutSubjectOpensTheSubjects() {
		// With no bank installed, home sends the user straight to subject choice.
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(SubjectActivity.class.getName(), started(home));
	}

	@Test
	public void chapterTileOpensChaptersAndGatedTileRefusesTheTrial() throws Exception {
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.grid_function);
		grid.performItemClick(null, 0, 0);
		assertEquals(CategoryInfoActivity.class.getName(), started(home));
		// Position 1 is a tile the trial may not use, refused with a toast instead of a start.
		grid.performItemClick(null, 1, 1);
		assertEquals("免费试用，无法使用此功能！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void examDateShowsWithTheDaysLeftWhileItLiesAhead() {
		// Relative to today, so the 30-day count holds on any run; a past date shows only the
		// date.
		String ahead = LocalDate.now().plusDays(30).toString();
		MainApplication.getInstance().saveDate(ahead);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TextView date = (TextView) home.findViewById(R.id.tv_exam_date);
		assertEquals("考试日期：" + ahead + "　距离考试还有30天", date.getText().toString());
		MainApplication.getInstance().saveDate("2020-05-16");
		// A fresh screen is set up to read the changed date.
		date = (TextView) Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.tv_exam_date);
		assertEquals("考试日期：2020-05-16", date.getText().toString());
	}

	@Test
	public void updateCheckFindsTheLatestVersion() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		((ListView) tab(home, R.id.tab_more).findViewById(R.id.lv_more)).performItemClick(null, 5, 5);
		awaitToast("已是最新版本");
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordSyncIsRefusedForTheTrial() {
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		((ListView) tab(home, R.id.tab_more).findViewById(R.id.lv_more)).performItemClick(null, 7, 7);
		awaitToast("您尚未激活题库，无法同步记录！");
		assertEquals(ValidateBuyActivity.class.getName(), started(home));
		// No sync request may reach the stub: the refusal comes before any network call.
		assertTrue(stub.received("/mobi/syncRecord.php").isEmpty());
	}

	@Test
	public void quantiIsRefusedForTheTrial() {
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		((ListView) tab(home, R.id.tab_quanti).findViewById(R.id.lv_yati)).performItemClick(null, 0, 0);
		assertEquals("您尚未购买圈题试题，请先购买！", ShadowToast.getTextOfLatestToast());
		assertEquals(ValidateBuyActivity.class.getName(), started(home));
	}

	@Test
	public void pointReadOpensItsTreeAndRefusesTheTrialAtALeaf() {
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// button_next on the point tab starts the point list; that intent is replayed to build it.
		tab(home, R.id.tab_point).findViewById(R.id.button_next).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		PointListActivity points = Robolectric.buildActivity(PointListActivity.class, in).setup().get();
		ListView rows = (ListView) points.findViewById(R.id.lv_practice);
		TextView title = (TextView) points.findViewById(R.id.tv_title);
		// The first tap opens a branch, whose name becomes the title.
		rows.performItemClick(null, 0, 0);
		assertEquals("循环系统", title.getText().toString());
		// The second tap reaches a leaf; the trial's refusal dialog leads to purchase validation
		// through its positive button.
		rows.performItemClick(null, 0, 0);
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Banks.idle();
		assertEquals(ValidateBuyActivity.class.getName(),
				shadowOf(points).getNextStartedActivity().getComponent().getClassName());
		// Back at the top restores the screen's own title string.
		points.findViewById(R.id.btn_back).performClick();
		assertEquals(points.getString(R.string.home_item_point_read), title.getText().toString());
	}
}
