/*
 * Builds the home grid of study functions for the current subject and shows answer statistics and
 * licence expiry above it. onCreateView puts a fixed first label in front of the string-array
 * resource, sizes the grid cells from the parent HomeActivity's screen width and fills the grid
 * through FunctionAdapter. updateInfo refreshes the statistics when the view is created and on
 * each resume. A tap goes to onItemClick, which maps the grid position to a screen. Every position
 * except the renewal one first passes through enter, which requires a selected, downloaded and,
 * when asked, activated question bank.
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
import com.zl.ksassist.activity.expskill.ExpSkillActivity;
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

public class FragmentFunctionHDKQ extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Labels shown in the grid; index i here is the position handled in onItemClick, so the order
	 * must match the switch there.
	 */
	private String[] functions = null;
	/**
	 * Top icon for each grid position, indexed in parallel with functions.
	 */
	private int[] icons = null;
	
	private GridView gridFunction;
	private FunctionAdapter adapter;
	
	/**
	 * Cell size in pixels, set by initItemRect; it stays 0 if the fragment had no activity when
	 * that ran.
	 */
	private int itemWidth;
	private int itemHeight;
	
	private View tableSta;
	private TextView tvTotal;
	private TextView tvDone;
	private TextView tvRight;
	private TextView tvWrong;
	private TextView tvZhuguan;
	
	private TextView tvDeadLine;
	
	
	public static FragmentFunctionHDKQ newInstance(){
		return new FragmentFunctionHDKQ();
	}
	
	private HomeActivity getParent(){
		return (HomeActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Prepending the hardcoded label puts resource entry k at position k+1; for example, a
		// 9-entry resource gives 10 items at positions 0 to 9.
		String[] resFunctions = getResources().getStringArray(R.array.functions);
		functions = new String[resFunctions.length+1];
		functions[0] = "实践技能";
		for(int i = 0 ; i< resFunctions.length; i++){
			functions[i+1] = resFunctions[i];
		}
		icons = new int[]{R.drawable.ic_home_0000, R.drawable.ic_home_0001, R.drawable.ic_home_0002, R.drawable.ic_home_0003,
				R.drawable.ic_home_0004, R.drawable.ic_home_0005, R.drawable.ic_home_0006, R.drawable.ic_home_0007,
				R.drawable.ic_home_0008, R.drawable.ic_home_0009};
		
		View view = inflater.inflate(R.layout.fragment_function, null);
		gridFunction = (GridView) view.findViewById(R.id.grid_function);
		// Must run before the adapter is created, because getView reads itemWidth and itemHeight
		// when it builds each cell.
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
	 * Both views start hidden and are shown again only when data exists, so moving to no subject,
	 * or to a subject without an end date, does not leave earlier text visible.
	 */
	private void updateInfo(){
		Subject curSubject = MainApplication.getInstance().getCurrentSubject();
		tvDeadLine.setVisibility(View.GONE);
		tableSta.setVisibility(View.GONE);
		if(curSubject!=null){
			tvTotal.setText(HistoryTable.instance.getTotalQueCount());
			tvDone.setText(HistoryTable.instance.getDoneQueCount());
			tvRight.setText(HistoryTable.instance.getRightQueCount());
			tvWrong.setText(HistoryTable.instance.getWrongQueCount());
			tvZhuguan.setText(HistoryTable.instance.getZhuguanQueCount());
			tableSta.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(curSubject.getId()))
			{
				// An endLine of "0" means unlimited and an empty value leaves the expiry line
				// hidden; any other value is shown as the end date.
				String endLine = MainApplication.getInstance().getTikuEndline(curSubject.getId());
				if("0".equals(endLine)){
					tvDeadLine.setVisibility(View.VISIBLE);
					tvDeadLine.setText("您购买的\""+curSubject.getName()+"\"永久有效!");
				}else{
					if(!TextUtils.isEmpty(endLine)){
						tvDeadLine.setVisibility(View.VISIBLE);
						tvDeadLine.setText("您购买的\""+curSubject.getName()+"\"有效期至："+endLine);
						
						// Compares strings against a fixed cutoff; for zero-padded year-month-day
						// text this matches date order, so any end date past the cutoff is also
						// reported as permanent.
						if(endLine.compareTo("2030-01-01")>0){
							tvDeadLine.setText("您购买的\""+curSubject.getName()+"\"永久有效!");
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Schedules the grid width fix for one second later, while updateInfo re-reads the counts
		// immediately on every resume.
		handler.postDelayed(updateGp, 1000);
		updateInfo();
	}
	
	private Handler handler = new Handler();
	private Runnable updateGp = new Runnable() {
		
		@Override
		public void run() {
			// The cast requires the grid's parent in the layout to be a LinearLayout; the width
			// becomes the screen width less 16 dp, and the fix is skipped if the fragment has
			// detached in the meantime.
			LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams) gridFunction.getLayoutParams();
			if(gp!=null&&getParent()!=null){
				gp.width = getParent().getScreenWidth() - getParent().dp2px(16);
				gridFunction.setLayoutParams(gp);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the functions array: 0 is the prepended entry, 1 to 8 are the resource
		// entries and 9 is renewal.
		switch (position) {
		case 0:
			if(enter(true)){
			    Intent intent = new Intent(getActivity(), ExpSkillActivity.class);
			    
			    startActivity(intent);
			}
			
			break;
		case 1:
			// Passing false here means a ready bank is needed but the login and activation checks
			// are skipped.
			if(enter(false))
			{
				Intent intent = new Intent(getActivity(), CategoryInfoActivity.class);
				startActivity(intent);
			}
			break;
			
		case 2://模拟考试
			if(enter(true)){
				
				Subject sbj = MainApplication.getInstance().getCurrentSubject();
				// Subjects whose download link contains this marker text are refused here, and
				// again at position 6, with a dialog; the break leaves the switch without
				// launching anything.
				if(sbj.getDownlink().contains("湖南")){
					getParent().showAlertDialog("提示", "该功能不适用于该科目", getParent().CONFIRM1, null);
					break;
				}
				String type = QuestionTable.getSubjectType();
				// For these subject type codes the user picks the exam type: if none is saved for
				// the subject, the chooser opens first with request 14, otherwise the exam starts
				// directly. Other types save a fixed type list and start at once.
				if("C".equalsIgnoreCase(type)
						||"D".equalsIgnoreCase(type)
						||"H".equalsIgnoreCase(type)
						||"S".equalsIgnoreCase(type)
						||"Q".equalsIgnoreCase(type)){
					String types = MainApplication.getInstance().getExamType(sbj.getId());
           		 if(TextUtils.isEmpty(types)){
           			 ChooseQuestionTypeActivity.actionLaunch(getActivity(), ChooseQuestionTypeActivity.TYPE_EXAM, 14);
           		 }else
           		 {
           			KSActivity.actionLaunch(getActivity(), getString(R.string.simulate_exam));
           		 }
				}else{
					MainApplication.getInstance().saveExamType(sbj.getId(), "1,7,3,4");
					KSActivity.actionLaunch(getActivity(),
							getString(R.string.simulate_exam));
				}
				
			}
			break;
		case 3:
			if(enter(true)){
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
			break;
		case 4:
			if(enter(true)){
				Intent intent = new Intent(getActivity(), CollectListActivity.class);
				startActivity(intent);
			}
			break;
		case 5:
			if(enter(true)){
				NoteQuesionActivity.actionLaunch(getActivity());
			}
			break;
		case 6:
			if(enter(true)){
				
				Subject sbj = MainApplication.getInstance().getCurrentSubject();
				if(sbj.getDownlink().contains("湖南")){
					getParent().showAlertDialog("提示", "该功能不适用于该科目", getParent().CONFIRM1, null);
					break;
				}
				Intent intent = new Intent(getActivity(), RedoErrorListActivity.class);
				 startActivity(intent);
			}
			break;
		case 7:
			if(enter(true)){
				Intent intent = new Intent(getActivity(), RecordListActivity.class);
				 startActivity(intent);
			}
			break;
		case 8:
			if(enter(true)){
				Intent intent = new Intent(getActivity(), StaticalActivity.class);
				 startActivity(intent);
			}
			break;
		case 9://续费
			doRegistClick();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Renewal needs only a selected subject; with none, the user is sent to pick one instead of to
	 * the purchase screen.
	 */
	private void doRegistClick()
	{
		Subject curSubject = MainApplication.getInstance().getCurrentSubject();
		if(curSubject == null)
		{
			Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(getActivity(),
					SubjectActivity.class);
			startActivity(intent);
		}else
		{
			Intent intent = new Intent(getActivity(),
					ValidateBuyActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true only when the caller may open the function, and every false path has already
	 * shown a toast, dialog or new screen. The checks run in this order: a subject is selected, it
	 * is not downloading, it needs no re-download, then, if checkValidate is set, the user is
	 * logged in and tikuValidate is neither 1 nor 2. For example, a logged-in user whose bank
	 * returns 2 sees the expired toast, is sent to ValidateBuyActivity and gets false.
	 */
	private boolean enter(boolean checkValidate){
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
			// Returns false at once; the download starts only if the user confirms in the dialog.
			if(needToDownload){
				//重新下载
				getParent().showAlertDialog(getString(R.string.tip),
						getString(R.string.tip_download_lib, curSubject.getName()),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// On confirm, deletes the local .db that matches the stored .zip
								// route, changes the link prefix from install_ to installnew_,
								// marks the subject as a new database, starts the download and
								// opens the download screen. With no local route nothing is
								// downloaded and the dialog just closes.
								if(!TextUtils.isEmpty(curSubject.getLocalRoute()))
								{
									String localName = curSubject.getLocalRoute()
											.replace(".zip", ".db");
									FileUtil.deleteFileByName(localName);
									String downlinkNew = curSubject.getDownlink().replace("install_", "installnew_");
									curSubject.setIsNewDb(true);
									DownloadLogic.newInstance().download(curSubject.getName(), downlinkNew,
											true);
									startActivity(new Intent(getActivity(),
											DownloadActivity.class));
								}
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
				if(!checkValidate){
					result = true;
				}else{
					if(!MainApplication.isLogin()){
						Toast.makeText(getActivity().getBaseContext(), "免费试用，无法使用此功能！", Toast.LENGTH_LONG).show();
					}else{
						if(checkValidate)
						{
							// Any status other than 1 or 2 counts as valid.
							int status = MainApplication.getInstance().tikuValidate();
							if(status == 1 ){
								Toast.makeText(getActivity().getBaseContext(), "您尚未激活题库，无法使用此功能！", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(getActivity(),
										ValidateBuyActivity.class);
								startActivity(intent);
								return result;
							}
							if(status == 2 ){
								Toast.makeText(getActivity().getBaseContext(), "您的题库已过期，请重新购买！", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(getActivity(),
										ValidateBuyActivity.class);
								startActivity(intent);
								return result;
							}
						}
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	class FunctionAdapter extends BaseAdapter{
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
			ViewHolder holder;
			// Size and minimum height are applied only when a cell is first inflated, so later
			// changes to itemWidth affect only newly inflated cells.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.item_fragment_function, null);
			
				holder = new ViewHolder();
				holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_function);

			    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvFunction.getLayoutParams();
			    if(params==null){
			    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    }
			    params.width = itemWidth;
			    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			    holder.tvFunction.setLayoutParams(params);
			    holder.tvFunction.setMinHeight(itemHeight);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Focus and clicks are turned off on the text view so touches reach the GridView and
			// fire onItemClick.
			holder.tvFunction.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
			holder.tvFunction.setFocusable(false);
			holder.tvFunction.setFocusableInTouchMode(false);
			holder.tvFunction.setClickable(false);
			holder.tvFunction.setText(getItem(position));
			return convertView;
		}
		class ViewHolder{
			TextView tvFunction;
		}
	}
	
	private void initItemRect(){
		if(getParent()!=null){
			// Three square columns: the screen width less 32 dp, split by three; for example, 1080
			// px with dp2px(32) at 96 gives 328 px per cell.
			itemWidth = (getParent().getScreenWidth() - getParent().dp2px(32)) / 3;
			itemHeight = itemWidth;
		}
	}
}
