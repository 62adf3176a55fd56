/*
 * Robolectric tests of the subject catalogue, of bank downloads and of the answer upload in
 * YatiKsModule, all run against the Backend rule. The helpers tap, position and examDate poll
 * Banks.idle() for up to 400 rounds until a list row or a config value appears, because the app
 * fills its lists and exam dates on other threads. Each test checks its results where they land:
 * in the app database, in files found through FileUtil, in the config, or in requests the stub
 * recorded.
 */
package com.zl.ksassist.activity.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.YatiKsModule;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import SQLite3.TableResult;

@RunWith(RobolectricTestRunner.class)
public class SubjectDownloadTest {
	@Rule
	public Backend stub = new Backend();

	@Test
	public void subjectPickedFromCatalogueIsDownloadedAndItsChaptersRead() throws Exception {
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_practice);
		tap(list, "医学类");
		tap(list, "护理学");
		tap(list, "护士执业资格");
		// The third subject is not offered, so tapping it only shows this toast and the list stays
		// where it is.
		assertEquals("当前科目未上线，敬请期待！", ShadowToast.getTextOfLatestToast());
		// each tap asks for its exam date on its own thread: let the first answer land before the next tap
		assertEquals("2027-04-18", examDate("2027-04-18"));
		tap(list, "护理学（中级）");
		// Confirms the download prompt; idleUntilDownloaded then waits until the bank has been
		// fetched and unpacked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Banks.idle();
		Banks.idleUntilDownloaded();

		// Reads the chapters under category 1 in their ord order from the newly downloaded bank.
		TableResult chapters = MainApplication.getDb().get_table("select cateName from tCate where faId = 1 order by ord");
		assertEquals(3, chapters.rows.size());
		assertEquals("第一章 单选与多选", chapters.rows.get(0)[0]);
		assertTrue(FileUtil.getFileByName("hl101/images/demo.png").exists());
		// After the second subject is chosen, the stored exam date changes to that subject's date.
		assertEquals("2027-05-16", examDate("2027-05-16"));
	}

	@Test
	public void refreshInsideACategoryStartsAgainFromTheTop() {
		SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_practice);
		tap(list, "医学类");
		for (int i = 0; i < 400 && position(list, "护理学") < 0; i++) {
			Banks.idle();
		}
		// The menu button refreshes the list back to the top level, so the path has to be tapped
		// again from "医学类".
		activity.findViewById(R.id.ibtn_menu).performClick();
		tap(list, "医学类");
		tap(list, "护理学");
		for (int i = 0; i < 400 && position(list, "护理学（中级）") < 0; i++) {
			Banks.idle();
		}
		// The row found at the deepest level must be a Subject, not another level of the
		// catalogue.
		assertTrue(list.getAdapter().getItem(position(list, "护理学（中级）")) instanceof Subject);
	}

	@Test
	public void quantiAnswersReachTheHttpsUploadAndAreAccepted() {
		Banks.install();
		// A one-element array lets the anonymous callback store the reply that the polling loop
		// reads.
		final String[] reply = new String[1];
		YatiKsModule.module.uploadData("<root>\n<TableDataList>\n<queId>2002</queId>\n<userAnswer>A</userAnswer>\n</TableDataList>\n</root>\n",
				new ResponseCallback() {
					@Override
					public void callback(long matcher, byte[] data, int status) {
						reply[0] = status + " " + new String(data);
					}
				});
		for (int i = 0; i < 400 && reply[0] == null; i++) {
			Banks.idle();
		}
		// The status and the body are joined with a space, so status 200 with body "Y" gives "200
		// Y".
		assertEquals("200 Y", reply[0]);
		// The stub must have received the upload with keMu set to 101.
		assertEquals("101", stub.received("/quanTiLog.php").get(0).get("keMu"));
	}

	@Test
	public void cachedQuantiAnswersStayUntilAnUploadIsAccepted() {
		Banks.install();
		Context app = RuntimeEnvironment.getApplication();
		// Caches an answer to question 2002 under key 7; ytKsData(7, app) reads that cache back as
		// text and gives "" once it is empty.
		YatiKsModule.module.saveHistory(7, new Intent().putExtra("queId", 2002).putExtra("ans", "A"), app);
		// The proxy port is saved so it can be put back after the failing attempt.
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1"); // nothing listens there: the upload fails
		YatiKsModule.module.uploadCacheData(app);
		// A failed upload leaves no sign to wait for, so a fixed 40 rounds are run instead.
		for (int i = 0; i < 40; i++) {
			Banks.idle();
		}
		System.setProperty("https.proxyPort", port);
		YatiKsModule.module.uploadCacheData(app);
		// The cache is emptied only after an upload is accepted, so the sent data can still hold
		// question 2002 only if the failed attempt kept it.
		for (int i = 0; i < 400 && !"".equals(YatiKsModule.module.ytKsData(7, app)); i++) {
			Banks.idle();
		}
		assertTrue(stub.received("/quanTiLog.php").get(0).get("data").contains("<queId>2002</queId>"));
		assertEquals("", YatiKsModule.module.ytKsData(7, app));
	}

	@Test
	public void twoBanksDownloadedAtOnceAreBothUnpacked() throws Exception {
		DownloadLogic.newInstance().download("护理学（中级）", "http://api.subjects.example/tiku/installnew_hl101.zip", true);
		Thread.sleep(5); // the second request gets a timestamp of its own
		DownloadLogic.newInstance().download("内科学（正高）", "http://api.subjects.example/tiku/installnew_nk111.zip", true);
		Banks.idleUntilDownloaded();
		// Both finished downloads have left the download list.
		assertTrue(DownloadLogic.newInstance().getDownloads().isEmpty());
		assertTrue(FileUtil.getFileByName("hl101/MedicalDB.db").exists());
		assertTrue(FileUtil.getFileByName("nk111/MedicalDB.db").exists());
	}

	private static String examDate(String awaited) {
		// Polls until the stored exam date equals the awaited one, for at most 400 rounds, then
		// returns whatever is stored, so a mismatch shows the actual value.
		for (int i = 0; i < 400 && !awaited.equals(MainApplication.getInstance().getConfig().getString("examDate", "")); i++) {
			Banks.idle();
		}
		return MainApplication.getInstance().getConfig().getString("examDate", "");
	}

	private static void tap(ListView list, String name) {
		for (int i = 0; i < 400 && position(list, name) < 0; i++) {
			Banks.idle();
		}
		// If the name never appears, position returns -1 and the click is made at -1.
		list.performItemClick(null, position(list, name), 0);
	}

	private static int position(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Every adapter item is cast to SubParent; an item of any other type would throw
			// ClassCastException.
			if (name.equals(((SubParent) adapter.getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}
}
