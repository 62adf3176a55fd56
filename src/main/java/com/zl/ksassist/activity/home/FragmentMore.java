/*
 * Shows the "more" menu list, choosing between two string-array resources by
 * MainApplication.ZHUKAO_VERSION(), and routes taps by position to subject switching, exam
 * settings, software settings, about, download management, update check, data recovery or a sync
 * broadcast. The two arrays order their entries differently, so onItemClick and
 * MoreAdapter.getView both branch on the same flag to map a position to its action and to place
 * the download counter. A receiver registered in onCreate and removed in onDestroy listens for an
 * action named after this class; it shows a finished-download toast and redraws the list. Only the
 * exam-settings entry goes through enter.
 */
package com.zl.ksassist.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.zl.ksassist.activity.datarecovery.DataRecoveryActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.kszn.KSSettingActivity;
import com.zl.ksassist.activity.more.AboutActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.set.SetActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.util.FileUtil;

/**
 * 更多功能
 *
 */
public class FragmentMore extends Fragment implements DialogInterface, AdapterView.OnItemClickListener{
	private String[] more = null;
	
	private ListView lvMore;
	private MoreAdapter adapter;

	private BaseReceiver baseReceiver = null;
	
	public static FragmentMore newInstance(){
		return new FragmentMore();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		registReceiver();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defaults to the more array; when the flag is false the other array replaces it, and
		// every position check below assumes that choice.
		more = getResources().getStringArray(R.array.more);
		if(!MainApplication.ZHUKAO_VERSION()){
			more = getResources().getStringArray(R.array.more_zhengbao);
		}
		View view = inflater.inflate(R.layout.fragment_more, null);
		
		lvMore = (ListView) view.findViewById(R.id.lv_more);
		adapter = new MoreAdapter();
		lvMore.setAdapter(adapter);
		lvMore.setOnItemClickListener(this);
		return view;
	}
	
	private HomeActivity getParent(){
		return (HomeActivity) getActivity();
	}

	/**
	 * Like the home grid's check but with no login test: returns true only when a subject is
	 * selected, it is not downloading, it needs no re-download and tikuValidate gives neither 1
	 * nor 2. Every false path has already shown a toast, dialog or screen.
	 */
	private boolean enter(){
		 boolean result = false;
		 Subject curSubject = MainApplication.getInstance().getCurrentSubject();
		 if(curSubject == null)
		 {
			 Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(getActivity(),
					SubjectActivity.class);
			startActivity(intent);
		} else
		{
			boolean isDownloading = MainApplication.getInstance()
					.isDownloading(curSubject);
			if(isDownloading){//是否正在下载中
				Toast.makeText(
						getActivity(),
						getString(R.string.tip_lib_downloading,MainApplication.getInstance()
								.getCurrentSubject().getName()),
						Toast.LENGTH_LONG).show();
				return result;
			}
			boolean needToDownload = MainApplication.getInstance()
					.needToDownload(curSubject);
			if(needToDownload){
				//重新下载
				getParent().showAlertDialog(getString(R.string.tip),
						getString(R.string.tip_download_lib, curSubject.getName()),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On confirm, deletes the local .db for the stored .zip route,
								// points the download at the installnew_ link, flags the subject
								// as a new database, starts the download and opens the download
								// screen.
								String localName = curSubject.getLocalRoute()
										.replace(".zip", ".db");
								FileUtil.deleteFileByName(localName);
								String downlinkNew = curSubject.getDownlink().replace("install_", "installnew_");
								curSubject.setIsNewDb(true);
								DownloadLogic.newInstance().download(curSubject.getName(), downlinkNew,
										true);
								startActivity(new Intent(getActivity(),
										DownloadActivity.class));
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}else{
				//check 授权有效期
				int status = MainApplication.getInstance().tikuValidate();
				if(status == 1 ){
					Toast.makeText(getActivity().getBaseContext(), "您尚未激活题库，无法使用此功能！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getActivity(),
							ValidateBuyActivity.class);
					startActivity(intent);
				}
				else if(status == 2 ){
					Toast.makeText(getActivity().getBaseContext(), "您的题库已过期，请重新购买！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getActivity(),
							ValidateBuyActivity.class);
					startActivity(intent);
				}else
					result = true;
			}
		}
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// What a position means depends on the flag. With it true, 3 is about, 4 downloads, 5
		// update check, 6 data recovery and 7 sync; with it false, 3 is downloads, 4 update check,
		// 5 data recovery and 6 sync.
		if(position == 0){
			//切换库
			startActivity(new Intent(getActivity(), SubjectActivity.class));
		}else if(position == 1){
			//考试设置
			if(enter())
			{
				// The tapped row's label is passed on to the settings screen.
				KSSettingActivity
						.actionLaunch(getActivity(), adapter.getItem(position));
			}
		}else if(position == 2){
			//软件设置
			startActivity(new Intent(getActivity(), SetActivity.class));
		}else if(position == 3){
			if(!MainApplication.ZHUKAO_VERSION()){
				startActivity(new Intent(getActivity(), DownloadActivity.class));
			}else{
				//关于
				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		}else if(position == 4){
			//检查更新
			if(!MainApplication.ZHUKAO_VERSION()){
				Toast.makeText(getActivity(), "正在检测版本，请稍候……", Toast.LENGTH_LONG).show();
				getParent().getVersion(true);
			}else{
				//下载管理
				startActivity(new Intent(getActivity(), DownloadActivity.class));
			}
		}else if(position == 5){
			if(!MainApplication.ZHUKAO_VERSION()){
				//数据恢复
				startActivity(new Intent(getActivity(), DataRecoveryActivity.class));
			}else{
				//检查更新
				Toast.makeText(getActivity(), "正在检测版本，请稍候……", Toast.LENGTH_LONG).show();
				getParent().getVersion(true);
			}
		}else if(position == 6){
			if(!MainApplication.ZHUKAO_VERSION()){
				// Sync is requested by broadcasting this action; nothing is opened from this
				// fragment.
				getParent().sendBroadcast(new Intent("com.zkstar.action_sync_record"));
			}else{
			//数据恢复
			startActivity(new Intent(getActivity(), DataRecoveryActivity.class));
			}
		}else if(position == 7){
			getParent().sendBroadcast(new Intent("com.zkstar.action_sync_record"));
		}
	}
	
	@Override
	public void onResume(){
		// Redraws so the download count badge reflects downloads that started or finished while
		// the fragment was not shown.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void registReceiver(){
		baseReceiver = new BaseReceiver();
		// The action string is this class's full name, so a sender must use
		// FragmentMore.class.getName() to reach the receiver.
		IntentFilter intentFilter = new IntentFilter(getClass().getName());
		// Registered on the activity in onCreate, so onDestroy must unregister it; the null reset
		// in unregistReceiver keeps a second call from unregistering twice.
		getActivity().registerReceiver(baseReceiver, intentFilter);
	}
	
	private void unregistReceiver(){
		if(baseReceiver!=null){
			getActivity().unregisterReceiver(baseReceiver);
			baseReceiver = null;
		}
	}
	
	@Override
	public void onDestroy(){
		unregistReceiver();
		super.onDestroy();
	}
	
	class BaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(FragmentMore.class.getName())){
				String name = intent.getStringExtra("name");
				// The "name" extra fills the finished-download message, then the list is redrawn
				// to update the badge.
				Toast.makeText(getActivity(), getString(R.string.download_end, name), Toast.LENGTH_LONG).show();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	class MoreAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return more.length;
		}

		@Override
		public String getItem(int position) {
			return more[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.item_fragment_more2, null);
		    	holder = new ViewHolder();
		    	holder.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
		    	holder.tvCount = (TextView) convertView.findViewById(R.id.tv_download_count);
		    	convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvMore.setText(getItem(position));
			// Hidden on every bind because rows are recycled and a reused view may still show a
			// badge.
			holder.tvCount.setVisibility(View.GONE);
			// Index of the download-manager row: 4 when the flag is true and 3 otherwise, matching
			// onItemClick. Only that row shows a count, and only when at least one download is
			// listed.
			int index = 4;
			if(!MainApplication.ZHUKAO_VERSION())
				index = 3;
			if(position == index){
				int count =  DownloadLogic.newInstance().getDownloads().size();
				if(count>0){
					holder.tvCount.setVisibility(View.VISIBLE);
					holder.tvCount.setText(String.valueOf(count));
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tvMore;
			TextView tvCount;
		}
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public void dismiss() {
		
	}
}
