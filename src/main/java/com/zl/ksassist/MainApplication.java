/*
 * Holds process-wide state. onCreate stores the singleton and the application context in static
 * fields, creates the shared HttpChannel and restores the current subject from the "config"
 * preferences. The current subject drives most of the rest. saveCurrentSubject writes it back as
 * one comma-joined line and closes the cached question database, so the next getDb opens
 * MedicalDB.db under the new subject's directory. Settings, account values and the per-subject
 * exam, yati and quanti types all live in the same preferences file. The static helpers go through
 * instance or context, so they only work once onCreate has run.
 */
package com.zl.ksassist;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.network.http.HttpChannel;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.FileUtil;

import SQLite3.Database;

/**
 * 全局：当前科目及其题库、设置、账户、授权和网络通道。
 */
public class MainApplication extends Application {

	/**
	 * The outcome passed to AuthCallback; videoAuth reports YES, NO or NETERROR.
	 */
	public enum AUTH {
		YES, NO, TIMEOUT, NETERROR
	}

	public interface AuthCallback {
		void callback(AUTH auth);
	}

	/**
	 * Set in onCreate. Static accessors such as config() go through it, so calling them before
	 * that throws NullPointerException.
	 */
	private static MainApplication instance;
	private static Context context;
	/**
	 * A cached connection to the current subject's MedicalDB.db. getDb opens it; closeDb closes
	 * and clears it when the subject changes or the file is gone.
	 */
	private static Database db;
	/**
	 * Created on the first WXAPI() call and reused after that.
	 */
	private static IWXAPI wxapi;

	/**
	 * Null until a subject has been chosen or restored.
	 */
	private Subject curSubject;
	private HttpChannel channel;

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		channel = new HttpChannel();
		// With no stored line, curSubject stays null, and HomeActivity then sends the user to
		// SubjectActivity.
		String value = getConfig().getString("subject", "");
		if (!TextUtils.isEmpty(value)) {
			curSubject = Subject.parse(value);
		}
	}

	public HttpChannel getChannel() {
		return channel;
	}

	public SharedPreferences getConfig() {
		// All settings, account fields and the saved subject share this one private preferences
		// file.
		return getSharedPreferences("config", MODE_PRIVATE);
	}

	private static SharedPreferences config() {
		return instance.getConfig();
	}

	// ---------------------------------------------------------------- 当前科目与题库

	public Subject getCurrentSubject() {
		return curSubject;
	}

	/**
	 * 保存当前科目（Subject.parse 能读回的一行），并重新打开它的题库
	 */
	public void saveCurrentSubject(Subject subject) {
		// The order of this array is the field order of the saved line. Nulls are written as empty
		// fields, so every later value keeps its position.
		String[] values = { subject.getDir1(), subject.getDir2(), subject.getVer(),
				subject.getDownlink(), subject.getName(), subject.getValidate(),
				subject.getPrice1(), subject.getPrice3(), subject.getPrice6(),
				subject.getPrice12(), subject.deadLine, subject.getKejian(),
				subject.getDiscount(), subject.getImgType(), subject.quantity,
				subject.register, String.valueOf(subject.getIsNewDb()), subject.getId() };
		StringBuilder line = new StringBuilder();
		// A comma goes before every value except the first. For example, values a, null, c give
		// the line "a,,c".
		for (int i = 0; i < values.length; i++) {
			line.append(i == 0 ? "" : ",").append(values[i] == null ? "" : values[i]);
		}
		// commit() writes synchronously, so the new subject is stored before the database is
		// switched below.
		getConfig().edit().putString("subject", line.toString()).commit();
		curSubject = subject;
		// The cached connection belongs to the old subject. Closing it makes the next getDb open
		// the new subject's file.
		closeDb();
	}

	/**
	 * A close error is only printed. db is cleared either way, so getDb will attempt a fresh open.
	 */
	private static void closeDb() {
		if (db != null) {
			try {
				db.close();
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}
			db = null;
		}
	}

	private static File subjectDir() {
		Subject subject = instance.curSubject;
		// With no subject, or a subject whose local route is empty, there is no directory. Callers
		// then get null databases, and isNewDb returns false.
		if (subject == null || TextUtils.isEmpty(subject.getLocalRoute())) {
			return null;
		}
		return FileUtil.getFileByName(subject.getKey());
	}

	private static Database open(File file) {
		// A missing file gives null, and no connection is attempted.
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			Database database = new Database();
			database.open(file.getAbsolutePath(), 0666);
			return database;
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 当前科目的题库 zhukao/&lt;key&gt;/MedicalDB.db，没有时为 null
	 */
	public static Database getDb() {
		// Each call rechecks the file. If there is no subject or the file has vanished, the cached
		// connection is closed and null is returned. Otherwise the cached connection is reused, or
		// opened once.
		File dir = subjectDir();
		File file = dir == null ? null : new File(dir, "MedicalDB.db");
		if (file == null || !file.exists()) {
			closeDb();
		} else if (db == null) {
			db = open(file);
		}
		return db;
	}

	/**
	 * 打开 zhukao/&lt;key&gt;&lt;suffix&gt; 的新连接，由调用者关闭
	 */
	public Database getDatabaseByName(String suffix) {
		// Unlike getDb, nothing is cached here: each call opens a new connection. The suffix is
		// appended to the directory path string rather than used as a child name. For a directory
		// .../abc and the suffix "_x.db", the file is .../abc_x.db.
		File dir = subjectDir();
		return dir == null ? null : open(new File(dir.getPath() + suffix));
	}

	public boolean isDownloading(Subject subject) {
		// Asks DownloadLogic whether this subject's download link is still being downloaded.
		return DownloadLogic.newInstance().isDownloading(subject.getDownlink());
	}

	public boolean needToDownload(Subject subject) {
		// Works for any subject, not only the current one, because it builds the path from the key
		// directly instead of going through subjectDir.
		return !FileUtil.getFileByName(subject.getKey() + "/MedicalDB.db").exists();
	}

	/**
	 * 新版（明文）题库由 DownloadLogic 写下 sign_new_db.txt 标志
	 */
	public boolean isNewDb() {
		File dir = subjectDir();
		return dir != null && new File(dir, "sign_new_db.txt").exists();
	}

	public String getSubjectMsg() {
		return "subject.txt";
	}

	public String getSubjectLast() {
		return "subject_last.txt";
	}

	public void saveDate(String json) {
		// HomeActivity.updateExamDate reads this same "examDate" key, trims it and parses it as
		// yyyy-MM-dd.
		getConfig().edit().putString("examDate", json).commit();
	}

	// ---------------------------------------------------------------- 授权（只由授权服务器授予）

	/**
	 * 题库授权：1 未激活，2 已过期，3 有效。授权服务器没有授予任何科目，所以是 1。
	 */
	public int tikuValidate() {
		return 1;
	}

	public static boolean isLogin() {
		return false;
	}

	public String getTikuEndline(String subjectId) {
		return "";
	}

	public String getYatiAuth(String subjectId) {
		return "N";
	}

	public String getQuantiAuth(String subjectId) {
		return "N";
	}

	public String getPointReadAuth(String subjectId) {
		return "N";
	}

	public String getVideoAuthForShow(String subjectId) {
		return "";
	}

	/**
	 * The two entry points differ only in the v10 flag sent to the server: "0" here and "1" in
	 * getVideoAuth10.
	 */
	public boolean getVideoAuth(String subjectId, AuthCallback cb) {
		return videoAuth(subjectId, "0", cb);
	}

	public boolean getVideoAuth10(String subjectId, AuthCallback cb) {
		return videoAuth(subjectId, "1", cb);
	}

	/**
	 * 向服务器查询视频会员，返回 true 表示请求进行中
	 */
	private boolean videoAuth(String subjectId, String v10, final AuthCallback cb) {
		String url = "http://api.subjects.example/mobi/videoAuth.php?id=" + subjectId + "&v10=" + v10;
		channel.request(new HttpRequest(System.currentTimeMillis(), url, new ResponseCallback() {
			@Override
			public void callback(long matcher, byte[] data, int status) {
				// Any status other than 200 counts as a network error, whatever the body holds.
				if (status != 200) {
					cb.callback(AUTH.NETERROR);
				} else {
					// The body is decoded and trimmed, and only exactly "Y" grants access. "Y\n"
					// gives YES, while "y" or "YES" gives NO.
					cb.callback("Y".equals(new String(data).trim()) ? AUTH.YES : AUTH.NO);
				}
			}
		}));
		return true;
	}

	// ---------------------------------------------------------------- 设置

	public static int getTextSize() {
		// Returns 0 when no size has been stored.
		return config().getInt("ts", 0);
	}

	/**
	 * 背景颜色的资源 id
	 */
	public static int getBackground() {
		// Returns the resource id itself, which callers resolve; getTextColor instead resolves its
		// id here.
		return config().getInt("background", R.color.bg_parchment);
	}

	/**
	 * 文字颜色（已解析的颜色值）
	 */
	public static int getTextColor() {
		// The stored value is a colour resource id, resolved against the app's resources. An id
		// that does not exist makes getColor throw Resources.NotFoundException.
		return context.getResources().getColor(config().getInt("textColor", R.color.text_parchment));
	}

	public String getExamType(String subjectId) {
		// Keys are per subject: subject "12" uses "examType12". The yati and quanti keys below
		// follow the same pattern.
		return getConfig().getString("examType" + subjectId, "");
	}

	public void saveExamType(String subjectId, String types) {
		getConfig().edit().putString("examType" + subjectId, types).commit();
	}

	public void saveTypes(String types) {
		// Needs a current subject; with curSubject null this throws NullPointerException.
		saveExamType(curSubject.getId(), types);
	}

	public int getYatiType(String subjectId) {
		return getConfig().getInt("yatiType" + subjectId, 0);
	}

	public void saveYatiType(String subjectId, int type) {
		getConfig().edit().putInt("yatiType" + subjectId, type).commit();
	}

	public int getQuantiType(String subjectId) {
		return getConfig().getInt("quantiType" + subjectId, 0);
	}

	public void saveQuantiType(String subjectId, int type) {
		getConfig().edit().putInt("quantiType" + subjectId, type).commit();
	}

	// ---------------------------------------------------------------- 版本与账户

	public static boolean ZHUKAO_VERSION() {
		return true;
	}

	public static boolean ZHENBAO_VERSION() {
		return false;
	}

	public static boolean PEIXUNGUO_VERSION() {
		return false;
	}

	public static boolean LLS_VERSION() {
		return false;
	}

	public static boolean isHospitalVersion() {
		return false;
	}

	public static String getBuyTip() {
		// Falls back to the bundled buy_tip string until a value has been stored.
		return config().getString("buyTip", context.getString(R.string.buy_tip));
	}

	public static String domain() {
		return config().getString("domain", "api.exam-service.example");
	}

	public static String getUnionId() {
		return config().getString("unionId", "");
	}

	public static String versionName() {
		try {
			// Any failure while reading the package info yields an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String WXKEY() {
		return config().getString("wxKey", "wxksassist");
	}

	public static IWXAPI WXAPI() {
		// Created once, with the key WXKEY() returns at that moment. Changing the stored wxKey
		// later does not affect the cached instance.
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(context, WXKEY());
		}
		return wxapi;
	}

	public String getFUserid() {
		return getConfig().getString("fuserid", "");
	}

	public String getPhoneNew() {
		return getConfig().getString("phone", "");
	}

	public String getIdCard() {
		return getConfig().getString("idcard", "");
	}

	public String getImei() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getHostIP() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, skipping
			// IPv6 addresses. If none is found, or the enumeration throws, the result is an empty
			// string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
