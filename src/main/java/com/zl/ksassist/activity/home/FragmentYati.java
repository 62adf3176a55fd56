/*
 * Offers a single yati entry and, on a tap, checks the current subject from MainApplication before
 * opening yati questions. The checks run in order: a subject is chosen, it is not downloading, it
 * needs no download, its id is non-empty and its yati authorization is Y. Each failure ends with a
 * toast, a download confirmation dialog or a jump to SubjectActivity or ValidateBuyActivity. A
 * subject that passes opens YatiCategoryInfoActivity directly, except that types C, D, H, S and Q
 * with no saved yati type open ChooseQuestionTypeActivity first.
 */
package com.zl.ksassist.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.YatiCategoryInfoActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.ChooseQuestionTypeActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.FileUtil;

/**
 * 押题模块
 * 
 */
public class FragmentYati extends Fragment implements AdapterView.OnItemClickListener {

	private ListView lvYati;
    private YatiAdapter adapter;
	/**
	 * A single label, so every tap arrives at position 0, which onItemClick ignores.
	 */
	private String[] yatiArr = new String[] { "押题试题" };

	public FragmentYati() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_yati, null);
		lvYati = (ListView) view.findViewById(R.id.lv_yati);

		adapter = new YatiAdapter();
		lvYati.setAdapter(adapter);
		lvYati.setOnItemClickListener(this);

		return view;
	}

    /**
     * Only casts getActivity(), so it is null while detached; the host must be a HomeActivity for
     * showAlertDialog.
     */
    public HomeActivity getParent() {
        return (HomeActivity) getActivity();
    }

	/**
	 * The first check that fails decides the outcome; only a subject that passes all of them
	 * reaches the category or type screens.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
        Subject curSubject = MainApplication.getInstance().getCurrentSubject();
		if (curSubject == null) {
			Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SubjectActivity.class));
		} else {
			boolean downloading = MainApplication.getInstance().isDownloading(
                    curSubject);
			// While this subject is downloading, only a toast is shown.
			if (downloading) {
				Toast.makeText(getActivity(),
						getString(R.string.tip_lib_downloading,
								MainApplication.getInstance().getCurrentSubject()
										.getName()), Toast.LENGTH_LONG).show();
			} else {
				boolean needDownload = MainApplication.getInstance().needToDownload(
                        curSubject);
				if (needDownload) {
					getParent().showAlertDialog(getString(R.string.tip),
							getString(R.string.tip_download_lib,
									curSubject.getName()),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Nothing is deleted or downloaded without a local route; the
									// dialog just closes.
									if (!TextUtils.isEmpty(curSubject
													.getLocalRoute())) {
										// A route ending in abc.zip gives abc.db, the old database
										// that is deleted before the download.
										String dbName = curSubject
												.getLocalRoute().replace(
														".zip", ".db");
                                        FileUtil.deleteFileByName(dbName);

										// install_ becomes installnew_ throughout the link, and
										// the subject is flagged with setIsNewDb(true) before the
										// download starts.
										String link = curSubject.getDownlink()
												.replace("install_",
														"installnew_");
										curSubject.setIsNewDb(true);
										DownloadLogic
												.newInstance()
												.download(curSubject.getName(),
														link, true);
										startActivity(new Intent(getActivity(),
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
				} else if (TextUtils.isEmpty(curSubject.getId())) {
				    // An empty id cannot be checked with getYatiAuth, so it is treated as not
				    // purchased.
				    Toast.makeText(getActivity().getBaseContext(),
                            "您尚未购买押题试题，请先购买！",
                            Toast.LENGTH_LONG).show();
				    startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
				} else {
					// 检查权限，未授权则提示购买
					String auth = MainApplication.getInstance()
							.getYatiAuth(curSubject.getId());
					// Only the exact string Y passes; null, y or anything else opens
					// ValidateBuyActivity.
					if (!"Y".equals(auth)) {
						Toast.makeText(getActivity().getBaseContext(),
								"您尚未购买押题试题，请先购买！",
								Toast.LENGTH_LONG).show();
				        startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
					} else {
						
						String type = QuestionTable.getSubjectType();
						// C, D, H, S and Q, ignoring case, go through the saved yati type; any
						// other value, null included, opens the categories with type 0.
						if (!"C".equalsIgnoreCase(type) && !"D".equalsIgnoreCase(type)
								&& !"H".equalsIgnoreCase(type) && !"S".equalsIgnoreCase(type)
								&& !"Q".equalsIgnoreCase(type)) {
							YatiCategoryInfoActivity.actionLuanch(getActivity(), 0, YatiCategoryInfoActivity.TYPE_YATI);
						} else {
							int yatiType = MainApplication.getInstance()
									.getYatiType(curSubject.getId());
							// Zero means unset. TYPE_YATI and 12 mark the request as coming from the
							// yati module, unlike TYPE_QUANTI and 16 in the quanti module.
							if (yatiType == 0) { // 未设置类型时跳转用户类型选择
								ChooseQuestionTypeActivity.actionLaunch(getActivity(), ChooseQuestionTypeActivity.TYPE_YATI, 12);
							} else {
								// A nonzero saved type skips the chooser and goes straight to the
								// categories.
								YatiCategoryInfoActivity
										.actionLuanch(getActivity(), yatiType, YatiCategoryInfoActivity.TYPE_YATI);
							}
							
						}
						
					}
				}
			}
		}

	}

	class YatiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return yatiArr.length;
		}

		@Override
		public String getItem(int position) {
			return yatiArr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view; reused rows take their
			// ViewHolder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						getActivity().getBaseContext()).inflate(
						R.layout.item_fragment_more2, null);
				holder = new ViewHolder();
				holder.tvMore = (TextView) convertView
						.findViewById(R.id.tv_more);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tv_download_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvMore.setText(getItem(pos));
			// The shared row layout's count label is hidden on every bind because this list shows
			// no counts.
			holder.tvCount.setVisibility(View.GONE);
			return convertView;

		}

		class ViewHolder {
			TextView tvMore;
			TextView tvCount;
		}
	}

}
