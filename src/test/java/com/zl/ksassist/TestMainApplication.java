package com.zl.ksassist;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.util.FileUtil;

/**
 * MainApplication as each test gets it: Robolectric makes a new application and files dir per
 * test but keeps the statics, so those start over as in a new process.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		// Mode and the download queue are statics that survive from the previous test, so they are
		// reset here.
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_TIKU);
		DownloadLogic.newInstance().getDownloads().clear();
		// The files dir is new for each test, so the root has to be created again.
		FileUtil.rootFile().mkdirs();
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
