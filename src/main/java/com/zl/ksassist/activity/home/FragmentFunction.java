/*
 * Builds the home screen's function page: a grid of nine labelled icon tiles plus a statistics
 * table and a validity line for the subject currently chosen in MainApplication. onCreateView
 * loads the labels and icons, sizes the tiles, wires the adapter and click listener, binds the
 * statistics views and fills them through updateInfo. onResume refills the statistics and, one
 * second later, widens the grid to the screen. Every tile click except the last passes through
 * enter(), which checks in order that a subject is chosen, that its library is downloaded and,
 * when asked, that the user is logged in and the library is active; only then is the target screen
 * started.
 */
package com.zl.ksassist.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.CategoryInfoActivity;
import com.zl.ksassist.activity.collect.CollectListActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.kszn.KSActivity;
import com.zl.ksassist.activity.question.NoteQuesionActivity;
import com.zl.ksassist.activity.record.RecordListActivity;
import com.zl.ksassist.activity.redoerror.RedoErrorListActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.search.SearchActivity;
import com.zl.ksassist.activity.statical.StaticalActivity;
import com.zl.ksassist.activity.subject.ChooseQuestionTypeActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.FileUtil;

public class FragmentFunction extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Labels and icons are paired by position, and the adapter's count comes from the label array,
	 * so the string array must not have more entries than the nine icons.
	 */
	private String[] functions = null;
	private int[] icons = null;
	private GridView gridFunction;
	private FunctionAdapter adapter;
	/**
	 * Set once by initItemRect and read by every new tile view; both stay 0 if the fragment has no
	 * host activity at that point.
	 */
	private int itemWidth, itemHeight;

	private TextView tvDeadLine;
	private TextView tvTotal;
	private TextView tvDone;
	private TextView tvRight;
	private TextView tvWrong;
	private TextView tvZhuguan;
	private View tableSta;

	public static FragmentFunction newInstance() {
		return new FragmentFunction();
	}

	/**
	 * Returns null while the fragment is detached and fails with a cast error under any host other
	 * than HomeActivity.
	 */
	private HomeActivity getParent() {
		return ((HomeActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		functions = getResources().getStringArray(R.array.functions);

		icons = new int[] { R.drawable.ic_home_0001, R.drawable.ic_home_0002,
				R.drawable.ic_home_0003, R.drawable.ic_home_0004,
				R.drawable.ic_home_0005, R.drawable.ic_home_0006,
				R.drawable.ic_home_0007, R.drawable.ic_home_0008,
				R.drawable.ic_home_0009 };

		View view = inflater.inflate(R.layout.fragment_function, null);
		gridFunction = (GridView) view.findViewById(R.id.grid_function);

		// Must run before the adapter builds views, since getView reads itemWidth and itemHeight.
		initItemRect();

		adapter = new FunctionAdapter();
		gridFunction.setAdapter(adapter);
		gridFunction.setOnItemClickListener(this);

		tableSta = view.findViewById(R.id.table_sta);
		tvTotal = (TextView) view.findViewById(R.id.tv_total);
		tvDone = (TextView) view.findViewById(R.id.tv_done);
		tvRight = (TextView) view.findViewById(R.id.tv_right);
		tvWrong = (TextView) view.findViewById(R.id.tv_wrong);
		tvZhuguan = (TextView) view.findViewById(R.id.tv_zhuguan);
		tvDeadLine = (TextView) view.findViewById(R.id.tv_deadline);
		updateInfo();
		return view;
	}

	/**
	 * Hides the table and deadline first, so with no subject both stay hidden rather than showing
	 * values left over from an earlier subject.
	 */
	private void updateInfo() {
		Subject curSubject = MainApplication.getInstance()
				.getCurrentSubject();
		tvDeadLine.setVisibility(View.GONE);
		tableSta.setVisibility(View.GONE);
		if (curSubject != null) {
			tvTotal.setText(HistoryTable.instance.getTotalQueCount());
			tvDone.setText(HistoryTable.instance.getDoneQueCount());
			tvRight.setText(HistoryTable.instance.getRightQueCount());
			tvWrong.setText(HistoryTable.instance.getWrongQueCount());
			tvZhuguan.setText(HistoryTable.instance.getZhuguanQueCount());
			tableSta.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(curSubject.getId())) {
				String endLine = MainApplication.getInstance().getTikuEndline(curSubject.getId());
				// The end line "0" means permanent; any other non-empty value is shown as a date,
				// unless it sorts after the cutoff string as plain text, in which case the
				// permanent message replaces it.
				if ("0".equals(endLine)) {
					tvDeadLine.setVisibility(View.VISIBLE);
					tvDeadLine.setText("您购买的\"" + curSubject.getName() + "\"永久有效!");
				} else if (!TextUtils.isEmpty(endLine)) {		
					tvDeadLine.setVisibility(View.VISIBLE);
					tvDeadLine.setText("您购买的\"" + curSubject.getName() + "\"有效期至：" + endLine);
					if (endLine.compareTo("2030-01-01") > 0) {
						tvDeadLine.setText("您购买的\"" + curSubject.getName() + "\"永久有效!");	
					}
				}	
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs one second later, after layout, to stretch the grid to the screen width minus 16 dp
		// from the parent's dp2px.
		handler.postDelayed(updateGp, 1000);
		updateInfo();
	}

	private Handler handler = new Handler();
	private Runnable updateGp = new Runnable() {

		@Override
		public void run() {
			LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams) gridFunction
					.getLayoutParams();
			// The fragment may have been detached during the delay, in which case getParent() is
			// null and the width is left alone.
			if (gp != null && getParent() != null) {
				gp.width = getParent().getScreenWidth()
						- getParent().dp2px(16);
				gridFunction.setLayoutParams(gp);

			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of the label array; case 0 skips the login and activation
		// checks, and case 8 skips enter() entirely.
		switch (position) {
		case 0:
			if (enter(false)) {
				startActivity(new Intent(getActivity(),
						CategoryInfoActivity.class));
			}
			break;
		case 1: {
			if (enter(true)) {
				Subject sbj = MainApplication.getInstance().getCurrentSubject();
				// Subjects whose download link contains this string are refused with a dialog
				// instead of opening the screen.
				if (sbj.getDownlink().contains("湖南")) {
					getParent().showAlertDialog("提示", "该功能不适用于该科目",
							getParent().CONFIRM1, null);
					return;
				}
				// For subject types C, D, H, S and Q the question types must be chosen by the user
				// once and are saved per subject; any other type gets the fixed list "1,7,3,4"
				// saved on every click before the exam starts.
				String type = QuestionTable.getSubjectType();
				if ("C".equalsIgnoreCase(type) || "D".equalsIgnoreCase(type) || "H".equalsIgnoreCase(type)
						|| "S".equalsIgnoreCase(type) || "Q".equalsIgnoreCase(type)) {
					String types = MainApplication.getInstance().getExamType(sbj.getId());
					if (TextUtils.isEmpty(types)) {
						ChooseQuestionTypeActivity.actionLaunch(getActivity(), ChooseQuestionTypeActivity.TYPE_EXAM, 14);
					} else {
						KSActivity.actionLaunch(getActivity(), getString(R.string.simulate_exam));
					}
				} else {
					MainApplication.getInstance().saveExamType(sbj.getId(), "1,7,3,4");
					KSActivity.actionLaunch(getActivity(), getString(R.string.simulate_exam));
				}
				
			}
			break;
		}
		case 2:
			if (enter(true)) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
			break;
		case 3:
			if (enter(true)) {
				startActivity(new Intent(getActivity(), CollectListActivity.class));
			}
			break;
		case 4:
			if (enter(true)) {
				NoteQuesionActivity.actionLaunch(getActivity());
			}
			break;
		case 5:
			if (enter(true)) {
				Subject sbj = MainApplication.getInstance().getCurrentSubject();
				if (sbj.getDownlink().contains("湖南")) {
					getParent().showAlertDialog("提示", "该功能不适用于该科目",
							getParent().CONFIRM1, null);
					return;
				}
				startActivity(new Intent(getActivity(), RedoErrorListActivity.class));
			}
			break;
		case 6:
			if (enter(true)) {
				startActivity(new Intent(getActivity(), RecordListActivity.class));
			}
			break;
		case 7:
			if (enter(true)) {
				startActivity(new Intent(getActivity(), StaticalActivity.class));
			}
			break;
		case 8:
			doRegistClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only needs a chosen subject; without one the user is sent to the subject list, as in
	 * enter().
	 */
	private void doRegistClick() {
		Subject curSubject = MainApplication.getInstance().getCurrentSubject();
		if (curSubject == null) {
			Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG)
					.show();
			startActivity(new Intent(getActivity(), SubjectActivity.class));
		} else {
			startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
		}
	}

	/**
	 * Checks are ordered and the first that fails shows its own feedback and leaves the result
	 * false, including the download prompt, since the dialog only reacts later. With checkValidate
	 * false a ready library is enough; with it true, tikuValidate() must return something other
	 * than 1 (not activated) or 2 (expired), both of which open ValidateBuyActivity.
	 */
	private boolean enter(boolean checkValidate) {
		boolean result = false;
		final Subject curSubject = MainApplication.getInstance()
				.getCurrentSubject();
		if (curSubject == null) {
			Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG)
					.show();
			startActivity(new Intent(getActivity(), SubjectActivity.class));
		} else if (MainApplication.getInstance().isDownloading(curSubject)) {
			Toast.makeText(
					getActivity(),
					getString(R.string.tip_lib_downloading,
							MainApplication.getInstance().getCurrentSubject()
									.getName()), Toast.LENGTH_LONG).show();
		} else if (MainApplication.getInstance().needToDownload(curSubject)) {
			getParent()
					.showAlertDialog(
							getString(R.string.tip),
							getString(R.string.tip_download_lib,
									curSubject.getName()), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// With no local route the confirm button only closes the
									// dialog. Otherwise, for a route "x.zip" the file "x.db" is
									// deleted, the link's "install_" is swapped for "installnew_",
									// the subject is flagged as a new database and the download
									// screen opens.
									if (!TextUtils.isEmpty(curSubject.getLocalRoute())) {
										String localName = curSubject.getLocalRoute().replace(".zip", ".db");
										FileUtil.deleteFileByName(localName);
										String downlinkNew = curSubject.getDownlink().replace("install_", "installnew_");
										curSubject.setIsNewDb(true);
										DownloadLogic.newInstance().download(curSubject.getName(), downlinkNew, true);
										startActivity(new Intent(
												getActivity(),
												DownloadActivity.class));
									}
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
		} else if (!checkValidate) {
			result = true;
		} else if (!MainApplication.isLogin()) {
			Toast.makeText(getActivity().getBaseContext(), "免费试用，无法使用此功能！", Toast.LENGTH_LONG).show();
		} else {
			if (checkValidate) {			
				int status = MainApplication.getInstance().tikuValidate();
				if (status == 1) {
					Toast.makeText(getActivity().getBaseContext(), "您尚未激活题库，无法使用此功能！", Toast.LENGTH_LONG).show();
					startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
				} else if (status == 2) {
					Toast.makeText(getActivity().getBaseContext(), "您的题库已过期，请重新购买！", Toast.LENGTH_LONG).show();
					startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Tiles take a third of the screen width after 32 dp of margins: for a 1080 px screen where
	 * dp2px(32) returns 96, each tile is (1080 - 96) / 3 = 328 px wide and at least as tall.
	 */
	private void initItemRect() {
		if (getParent() != null) {
			itemWidth = (getParent().getScreenWidth() - getParent()
					.dp2px(32)) / 3;
			itemHeight = itemWidth;
		}
	}

	/**
	 * Reuses tile views through a holder: size is set once when a view is inflated, while the icon
	 * and label are rebound on every call because a recycled view may have shown another position.
	 */
	class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return functions.length;
		}

		@Override
		public String getItem(int position) {
			return functions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity().getBaseContext())
						.inflate(R.layout.item_fragment_function, null);
				holder = new ViewHolder();
				holder.tvFunction = (TextView) convertView
						.findViewById(R.id.tv_function);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvFunction.getLayoutParams();
				// Falls back to wrap-content params if the label has none, so the width below can
				// still be applied.
				if (params == null) {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				params.width = itemWidth;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				holder.tvFunction.setLayoutParams(params);
				// Only a minimum height, so tiles are square at least but can grow when a label
				// needs more lines.
				holder.tvFunction.setMinHeight(itemHeight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvFunction.setCompoundDrawablesWithIntrinsicBounds(0, icons[position],
					0, 0);
			// The label must not be focusable or clickable, otherwise it would take the tap and
			// the grid's onItemClick would not fire.
			holder.tvFunction.setFocusable(false);
			holder.tvFunction.setFocusableInTouchMode(false);
			holder.tvFunction.setClickable(false);
			holder.tvFunction.setText(getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView tvFunction;
		}

	}
}
