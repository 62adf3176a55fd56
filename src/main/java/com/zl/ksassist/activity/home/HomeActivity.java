/*
 * Hosts the home screen's six tabs in one container. onCreate adds five fixed fragments and hides
 * every one except the current tab. A tab tap sets DatabaseUtil's mode from MODES, hides the old
 * fragment and shows the new one. The video tab is different: updateVideo rebuilds FragmentVideo
 * whenever the subject's download link or its need-to-download state changes, checking on resume
 * and on HomeReceiver broadcasts. HomeReceiver also finishes the screen on the app-wide finish
 * action and runs record sync, which uploads the local answer log and stores what the server
 * returns. onActivityResult opens the exam, yati or quanti screens for request codes 14, 12 and
 * 16.
 */
package com.zl.ksassist.activity.home;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.BaseActivity;
import com.zl.ksassist.activity.category.YatiCategoryInfoActivity;
import com.zl.ksassist.activity.history.HistoryModel;
import com.zl.ksassist.activity.kszn.KSActivity;
import com.zl.ksassist.activity.point.FragmentPointList;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.DateUtil;

import SQLite3.TableResult;

/**
 * 首页：底部标签切换 题库、押题、圈题、视频、考点通、更多
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private static final int[] TABS = { R.id.tab_tiku, R.id.tab_yati, R.id.tab_quanti,
			R.id.tab_video, R.id.tab_point, R.id.tab_more };
	/**
	 * MODES[i] is the database mode for tab TABS[i]. Yati and quanti share MODE_YATI, and the
	 * point and more tabs use MODE_TIKU. Both arrays must keep the same length and order as
	 * fragments.
	 */
	private static final int[] MODES = { DatabaseUtil.MODE_TIKU, DatabaseUtil.MODE_YATI,
			DatabaseUtil.MODE_YATI, DatabaseUtil.MODE_VIDEO, DatabaseUtil.MODE_TIKU,
			DatabaseUtil.MODE_TIKU };

	/**
	 * A positive-button listener that only closes the dialog; the new-version notice uses it.
	 */
	public final OnClickListener CONFIRM1 = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Indexes match TABS. Slot 3 (video) is filled by updateVideo, not by onCreate.
	 */
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * Starts at 0, so the loop in onCreate leaves the first fragment visible and hides the rest.
	 */
	private int curTab = 0;
	/**
	 * The download link plus need-to-download flag that updateVideo saw last. It starts as null,
	 * so the first call always builds the video fragment.
	 */
	private String videoState;
	private ProgressDialog dialog;
	private HomeReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		fragments[0] = FragmentFunction.newInstance();
		fragments[1] = new FragmentYati();
		fragments[2] = new FragmentQuanti();
		fragments[4] = new FragmentPointList();
		fragments[5] = FragmentMore.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Slot 3 is still null here and is skipped; updateVideo adds it right after this commit.
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(this);
			if (fragments[i] != null) {
				ft.add(R.id.home_container, fragments[i]);
				if (i != curTab) {
					ft.hide(fragments[i]);
				}
			}
		}
		ft.commit();
		// Builds fragments[3] before any tab switch. Without it, a later switch to or from tab 3
		// would hand null to the fragment transaction.
		updateVideo();
		switchTab(0);

		receiver = new HomeReceiver();
		// The first action is this class's own name. HomeReceiver treats it like the
		// download-return action: both refresh the video tab.
		IntentFilter filter = new IntentFilter(HomeActivity.class.getName());
		filter.addAction("com.zl.ksassist.backkfromdownload");
		filter.addAction("com.zkstar.action_sync_record");
		filter.addAction(BaseActivity.ACTION_FINISH);
		registerReceiver(receiver, filter);

		// With no saved subject, the subject picker opens on top of the home screen.
		if (MainApplication.getInstance().getCurrentSubject() == null) {
			startActivity(new Intent(this, SubjectActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateVideo();
		updateExamDate();
	}

	/**
	 * 考试日期（选择科目时取得），考试在今天之后时加上剩余天数
	 */
	private void updateExamDate() {
		TextView tvExamDate = (TextView) findViewById(R.id.tv_exam_date);
		// Both dates are parsed at day precision, then the millisecond difference is divided by
		// 86400000 and rounded. An exam nine days after today gives days = 9, and the
		// remaining-days text is appended. On or after the exam day, days is 0 or less and only
		// the date shows.
		String date = MainApplication.getInstance().getConfig().getString("examDate", "").trim();
		tvExamDate.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
		if (TextUtils.isEmpty(date)) {
			return;
		}
		long days = Math.round((DateUtil.parseDate(date, "yyyy-MM-dd")
				- DateUtil.parseDate(DateUtil.getCurrentDate(), "yyyy-MM-dd")) / 86400000.0);
		tvExamDate.setText(getString(R.string.exam_date, date)
				+ (days > 0 ? getString(R.string.exam_days_left, days) : ""));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Does not call super. The finish broadcast reaches this activity's own HomeReceiver, which
	 * calls finish().
	 */
	@Override
	public void onBackPressed() {
		// 退出应用时关闭所有界面
		sendBroadcast(new Intent(BaseActivity.ACTION_FINISH));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				switchTab(i);
			}
		}
	}

	/**
	 * Order matters: fragments[curTab] and TABS[curTab] still refer to the old tab until curTab is
	 * updated at the end. If tab equals curTab, the same fragment is hidden and shown in one
	 * transaction and stays visible.
	 */
	private void switchTab(int tab) {
		DatabaseUtil.setCurMode(MODES[tab]);
		getSupportFragmentManager().beginTransaction().hide(fragments[curTab])
				.show(fragments[tab]).commit();
		findViewById(TABS[curTab]).setSelected(false);
		findViewById(TABS[tab]).setSelected(true);
		curTab = tab;
	}

	/**
	 * 视频页在 onCreateView 里读取科目的视频，科目或题库变化后重新创建
	 */
	private void updateVideo() {
		// The state joins the download link and the needToDownload flag. For link "L" with the
		// database missing, state is "Ltrue". Once the database exists it becomes "Lfalse", and
		// the video fragment is rebuilt.
		Subject subject = MainApplication.getInstance().getCurrentSubject();
		String state = subject == null ? "" : subject.getDownlink()
				+ MainApplication.getInstance().needToDownload(subject);
		if (state.equals(videoState)) {
			return;
		}
		videoState = state;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old video fragment is removed in the same transaction that adds its replacement.
		if (fragments[3] != null) {
			ft.remove(fragments[3]);
		}
		fragments[3] = new FragmentVideo();
		ft.add(R.id.home_container, fragments[3]);
		// The new fragment stays visible only when the video tab is the current one.
		if (curTab != 3) {
			ft.hide(fragments[3]);
		}
		// 下载结束的广播到达时首页可能已停止，新的视频页不需要保存状态
		ft.commitAllowingStateLoss();
	}

	public int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public int dp2px(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.0, so the result is 5.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showAlertDialog(String title, String msg, OnClickListener ok, OnClickListener cancel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(getString(R.string.confirm), ok)
				.setNegativeButton(getString(R.string.cancel), cancel).create().show();
	}

	public void showProgress(String msg, boolean isCancel) {
		// Any dialog already showing is closed first, so at most one progress dialog is open at a
		// time.
		dismissProgress();
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(isCancel);
		dialog.show();
	}

	public void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so repeated calls are harmless.
		dialog = null;
	}

	public boolean hasVideo() {
		return countVideo(1) > 0;
	}

	public boolean hasVideo10() {
		return countVideo(10) > 0;
	}

	/**
	 * Counts vCate rows with the given proType in the current subject's database; hasVideo passes
	 * 1 and hasVideo10 passes 10. No database, or a query error, gives 0.
	 */
	private int countVideo(int proType) {
		int count = 0;
		if (MainApplication.getDb() != null) {
			try {
				TableResult cursor = MainApplication.getDb().get_table(
						"select count(*) from vCate where proType = ?",
						new String[] { String.valueOf(proType) });
				// count(*) always returns one row, so rows.get(0) exists whenever the query
				// succeeds.
				count = Integer.parseInt(cursor.rows.get(0)[0]);
				cursor.clear();
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 检查更新，manual 为用户手动检查
	 */
	public void getVersion(final boolean manual) {
		String url = "http://api.subjects.example/mobi/appVersion.php?type=android";
		MainApplication.getInstance().getChannel().request(new HttpRequest(System.currentTimeMillis(), url,
				new ResponseCallback() {
					@Override
					public void callback(long matcher, byte[] data, int status) {
						String version = new String(data).trim();
						// A non-200 response is reported only for a manual check. On success, the
						// trimmed body is compared with versionName by plain string equality, so
						// any difference shows the new-version notice. Equal names produce a toast
						// only when the check is manual.
						if (status != HttpURLConnection.HTTP_OK) {
							if (manual) {
								Toast.makeText(HomeActivity.this, "检测版本失败，请检查网络", Toast.LENGTH_LONG).show();
							}
						} else if (!version.equals(MainApplication.versionName())) {
							showAlertDialog(getString(R.string.tip), "发现新版本：" + version, CONFIRM1, null);
						} else if (manual) {
							Toast.makeText(HomeActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
						}
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that came back OK trigger anything; the request code picks the next screen.
		if (resultCode != RESULT_OK) {
			return;
		}
		String id = MainApplication.getInstance().getCurrentSubject().getId();
		// Code 14 opens the simulated exam, 12 the yati list and 16 the quanti list. The yati and
		// quanti lists use the type saved for the current subject.
		if (requestCode == 14) {
			KSActivity.actionLaunch(this, getString(R.string.simulate_exam));
		} else if (requestCode == 12) {
			YatiCategoryInfoActivity.actionLuanch(this, MainApplication.getInstance().getYatiType(id),
					YatiCategoryInfoActivity.TYPE_YATI);
		} else if (requestCode == 16) {
			YatiCategoryInfoActivity.actionLuanch(this, MainApplication.getInstance().getQuantiType(id),
					YatiCategoryInfoActivity.TYPE_QUANTI);
		}
	}

	/**
	 * 同步做题记录：上传本地记录，取回服务器上的记录
	 */
	private void syncRecord() {
		final Subject subject = MainApplication.getInstance().getCurrentSubject();
		// Sync needs a current subject with an open database and a tikuValidate result of 3.
		// Otherwise the user gets a toast, and in the authorization case is also sent to
		// ValidateBuyActivity.
		if (subject == null || MainApplication.getDb() == null) {
			Toast.makeText(this, R.string.no_lib, Toast.LENGTH_LONG).show();
			return;
		}
		if (MainApplication.getInstance().tikuValidate() != 3) {
			Toast.makeText(this, "您尚未激活题库，无法同步记录！", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, ValidateBuyActivity.class));
			return;
		}
		List<HistoryModel> history = new ArrayList<HistoryModel>();
		// Fills the list from the local answer log, called with argument 0. The whole list is sent
		// as one JSON form field.
		HistoryTable.instance.queryHistory(0, history);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("subjectId", subject.getId()));
		params.add(new BasicNameValuePair("data", new Gson().toJson(history)));
		MainApplication.getInstance().getChannel().request(new HttpRequest(System.currentTimeMillis(),
				"http://api.subjects.example/mobi/syncRecord.php", false, params, new ResponseCallback() {
					@Override
					public void callback(long matcher, byte[] data, int status) {
						if (status == HttpURLConnection.HTTP_OK) {
							// On 200, the body is parsed as a JSON list of HistoryModel and handed
							// to HistoryTable.updateHistory.
							List<HistoryModel> pulled = new Gson().fromJson(new String(data),
									new TypeToken<List<HistoryModel>>() {
									}.getType());
							HistoryTable.instance.updateHistory(pulled);
							Toast.makeText(HomeActivity.this, "同步完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(HomeActivity.this, "同步失败，请检查网络", Toast.LENGTH_LONG).show();
						}
					}
				}));
	}

	/**
	 * Handles three groups of actions. The finish action closes this activity, the sync-record
	 * action runs syncRecord, and every other registered action refreshes the video tab.
	 */
	class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BaseActivity.ACTION_FINISH.equals(action)) {
				finish();
			} else if ("com.zkstar.action_sync_record".equals(action)) {
				syncRecord();
			} else {
				Subject subject = MainApplication.getInstance().getCurrentSubject();
				// Only this class's own action, with a current subject that is neither downloading
				// nor missing its database, broadcasts the subject name to FragmentMore.
				if (HomeActivity.class.getName().equals(action) && subject != null
						&& !MainApplication.getInstance().isDownloading(subject)
						&& !MainApplication.getInstance().needToDownload(subject)) {
					sendBroadcast(new Intent(FragmentMore.class.getName()).putExtra("name", subject.getName()));
				}
				updateVideo();
			}
		}
	}
}
