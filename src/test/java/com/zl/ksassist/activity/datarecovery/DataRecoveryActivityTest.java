/*
 * Runs data repair end to end against the backend stub. Setup installs a bank and reports an
 * active Wi-Fi connection. One helper opens the repair screen and confirms its first dialog, so
 * the new bank downloads; another taps the repair button and waits for it to read 修复完成. Tests then
 * check that earlier answers survive and that new columns reach the repaired tables.
 */
package com.zl.ksassist.activity.datarecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.zl.ksassist.Backend;
import com.zl.ksassist.Banks;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.db.HistoryTable;

import SQLite3.Database;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataRecoveryActivityTest {
	@Rule
	public Backend stub = new Backend();

	@Before
	public void installBankOnWifi() {
		Banks.install();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network becomes the active one; mTypeName is set directly, since
		// newInstance takes no parameter for the type name.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Opens data repair and downloads the new bank, as its first dialog offers. */
	private static DataRecoveryActivity openWithTheNewBank() {
		DataRecoveryActivity a = Robolectric.buildActivity(DataRecoveryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DataRecoveryActivity.class)).setup().get();
		// The first dialog's positive button starts the download of the new bank.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One idle lets the click's work begin before waiting on the download list.
		Banks.idle();
		Banks.idleUntilDownloaded();
		return a;
	}

	/** Taps 修复 and waits for the repair to end; returns the button's text. */
	private static String repair(DataRecoveryActivity a) {
		Button repair = a.findViewById(R.id.data_recovery_btn);
		repair.performClick();
		// Gives up after 400 idle rounds and returns whatever the button shows, so the assert
		// reports it.
		for (int i = 0; i < 400 && !"修复完成".equals(repair.getText().toString()); i++) {
			Banks.idle();
		}
		return repair.getText().toString();
	}

	@Test
	public void answersGivenBeforeTheRepairSurviveIt() throws Exception {
		// Question 1002 gets status 2 and answer A through the app's own history table before the
		// repair.
		HistoryTable.instance.answer(MainApplication.getDb(), 1002, 2, 0, "A");
		DataRecoveryActivity a = openWithTheNewBank();
		assertEquals("修复完成", repair(a));
		// Once repair is complete, the same button closes the screen.
		a.findViewById(R.id.data_recovery_btn).performClick();
		assertTrue(a.isFinishing());
		assertArrayEquals(new String[] { "2", "A" }, MainApplication.getDb()
				.get_table("select userStatus, userAnswer from tQue where queId = 1002").rows.get(0));
	}

	@Test
	public void columnsTheNewBankAddsToTwoTablesAreAddedToBoth() throws Exception {
		DataRecoveryActivity a = openWithTheNewBank();
		// The downloaded bank is opened directly so its schema can be changed before the repair
		// reads it.
		Database fresh = MainApplication.getInstance().getDatabaseByName("/new/MedicalDB.db");
		// a newer bank: ksInfo has a new column, and so has kTagsQue, made again as its last table
		fresh.exec("alter table ksInfo add Source TEXT", null);
		fresh.exec("drop table kTagsQue", null);
		fresh.exec("create table kTagsQue (tId INTEGER NOT NULL, queId INTEGER NOT NULL, queTypeId INTEGER NOT NULL, Source TEXT)", null);
		// Closed before repair, so this handle is no longer open on the altered file.
		fresh.close();
		assertEquals("修复完成", repair(a));
		a.findViewById(R.id.data_recovery_btn).performClick();
		for (String table : new String[] { "ksInfo", "kTagsQue" }) {
			// Selecting Source throws if the column was not added, failing the test without an
			// assert.
			MainApplication.getDb().get_table("select Source from " + table);
		}
	}
}
