/*
 * Drives the video screens under Robolectric against the Backend rule, from the home video tab
 * through a category and a lecture list to VideoPlayActivity. It also checks that the tab keeps
 * its rows across a detach and attach, and that an update finishing after HomeActivity is
 * destroyed starts nothing. Each test calls Banks.install first. Every wait is a loop of at most
 * 200 Banks.idle rounds, because lists fill and activities start only after background replies are
 * handled.
 */
package com.zl.ksassist.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.VideoCategoryInfoActivity;
import com.zl.ksassist.activity.category.VideoListActivity;
import com.zl.ksassist.activity.home.HomeActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	@Rule
	public Backend stub = new Backend();

	/**
	 * Returns the next intent started from a, or null after 200 rounds. Callers dereference the
	 * result, so a timeout shows up there as a NullPointerException.
	 */
	private static Intent awaitStarted(Activity a) {
		Intent in = null;
		for (int i = 0; i < 200 && in == null; i++) {
			Banks.idle();
			in = shadowOf(a).getNextStartedActivity();
		}
		return in;
	}

	private static ListView awaitList(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_practice);
		// Returns the list once it has rows, or still empty after 200 rounds, in which case the
		// following item click finds no row.
		for (int i = 0; i < 200 && lv.getCount() == 0; i++) {
			Banks.idle();
		}
		return lv;
	}

	private static AlertDialog tapAndAwaitDialog(ListView lv, int row) {
		// Clearing earlier dialogs first means the message check only matches a prompt opened by
		// this tap.
		ShadowAlertDialog.reset();
		lv.performItemClick(null, row, row);
		for (int i = 0; i < 200 && !"没有视频权限，是否购买？".equals(message()); i++) {
			Banks.idle();
		}
		// Returns the latest dialog even if the purchase prompt never appeared, so it may be
		// another dialog or null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void videoTabUpdatesItsListAndOnlyTheTrialPlays() throws Exception {
		Banks.install();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.tab_video).performClick();
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_container);
		// The last child added to home_container is taken as the view of the video tab just
		// opened.
		ListView rows = (ListView) container.getChildAt(container.getChildCount() - 1).findViewById(R.id.lv_yati);
		rows.performItemClick(null, 0, 0);
		Intent cateIn = awaitStarted(home);
		assertEquals(VideoCategoryInfoActivity.class.getName(), cateIn.getComponent().getClassName());
		// the stand-in's version 2 brought the second lecture into the bank
		assertEquals(2, MainApplication.getDb().get_table("select * from vCateList where cateId = ?", new String[] { "1" }).rows.size());

		// Built from the intent HomeActivity started, so the category screen gets the same extras
		// the app passed.
		VideoCategoryInfoActivity cate = Robolectric.buildActivity(VideoCategoryInfoActivity.class, cateIn).setup().get();
		awaitList(cate).performItemClick(null, 0, 0);
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, awaitStarted(cate)).setup().get();
		ListView lv = awaitList(list);
		// membership refused: a lecture with a free clip offers it beside buying
		tapAndAwaitDialog(lv, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button is the free-clip choice: its intent must carry vid demo001 with
		// trial set.
		Intent play = awaitStarted(list);
		assertEquals("demo001", play.getStringExtra("vid"));
		assertTrue(play.getBooleanExtra("trial", false));
		// a lecture without one only asks to buy
		tapAndAwaitDialog(lv, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ValidateBuyActivity.class.getName(), awaitStarted(list).getComponent().getClassName());

		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		// With no local copy of the clip, the player is given the remote URL built from the vid.
		assertEquals("http://api.subjects.example/video/demo001",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		FileUtil.makeDir("video");
		FileUtil.newFileByName("video/demo001.mp4");
		// The first player was set up before the file existed, so a new one is built from the same
		// intent. This player must use the local file's absolute path.
		player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		assertEquals(FileUtil.getFileByName("video/demo001.mp4").getAbsolutePath(),
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
	}

	@Test
	public void videoTabRebuiltKeepsItsRowsAndAnUpdateEndingAfterHomeClosesIsDropped() {
		Banks.install();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.findViewById(R.id.tab_video).performClick();
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment video = fm.findFragmentById(R.id.home_container);
		int count = ((ListView) video.getView().findViewById(R.id.lv_yati)).getCount();
		// executePendingTransactions runs each commit at once, so the view is torn down and
		// rebuilt before the rows are counted again.
		fm.beginTransaction().detach(video).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(video).commit();
		fm.executePendingTransactions();
		ListView rows = (ListView) video.getView().findViewById(R.id.lv_yati);
		assertEquals(count, rows.getCount());

		rows.performItemClick(null, 0, 0);
		// The row tap starts the version request; destroying home before its reply is handled is
		// the case under test.
		controller.destroy();
		// First waits until the stub has actually received videoVersion.php. The 20 extra rounds
		// below let its reply be processed before checking that no activity was started.
		for (int i = 0; i < 200 && stub.received("/mobi/videoVersion.php").isEmpty(); i++) {
			Banks.idle();
		}
		for (int i = 0; i < 20; i++) {
			Banks.idle();
		}
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
