/*
 * install builds the subject, saves it as current and starts its download through DownloadLogic.
 * idle and idleUntilDownloaded then pump the main looper around short sleeps, so background work
 * and its posted callbacks finish before the test reads the bank.
 */
package com.zl.ksassist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.subject.Subject;

/**
 * Test helper: makes the stand-in's subject 护理学（中级） current and downloads its bank the way
 * SubjectActivity does (the backend stand-in must be running).
 */
public class Banks {

	public static Subject install() {
		Subject subject = new Subject();
		subject.setId("101");
		subject.setName("护理学（中级）");
		subject.setDir1("hl");
		subject.setDir2("zj");
		subject.setVer("1");
		subject.setDownlink("http://api.subjects.example/tiku/install_hl101.zip");
		MainApplication.getInstance().saveCurrentSubject(subject);
		DownloadLogic.newInstance().download(subject.getName(),
				subject.getDownlink().replace("install_", "installnew_"), true);
		idleUntilDownloaded();
		return subject;
	}

	public static void idleUntilDownloaded() {
		// Ends when the download list empties or after 400 rounds (about ten seconds of sleep),
		// without failing.
		for (int i = 0; i < 400 && !DownloadLogic.newInstance().getDownloads().isEmpty(); i++) {
			idle();
		}
	}

	public static void idle() {
		// Idling both before and after the sleep runs tasks posted before the wait and tasks
		// posted by background threads during it.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
