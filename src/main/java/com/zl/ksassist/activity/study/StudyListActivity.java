/*
 * Lists the current user's studies and opens the detail screen for a tapped entry. initData
 * requests the list once; callback replaces the contents of studys and tells the adapter to
 * redraw. The adapter and the click listener both read from that same list, so ListView positions
 * index straight into studys.
 */
package com.zl.ksassist.activity.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyListActivity extends SecondaryBaseActivity implements ResponseCallback{

	private ListView lvStudy;
	private StudyListAdapter adapter;
	private List<StudyEntity> studys = new ArrayList<StudyEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);
		initTitleBar("我的学习");
		lvStudy = (ListView)findViewById(R.id.lv_study_list);
		adapter = new StudyListAdapter();
		lvStudy.setAdapter(adapter);
		lvStudy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The position indexes studys directly because the adapter builds its rows
					// from the same list in the same order.
					StudyEntity study = studys.get(position);
					StudyDetailActivity.actionLuanch(StudyListActivity.this, study.studyId, study.name, study.hasPractice);
			}
		});
		initData();
	}

	private void initData(){
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://"+MainApplication.domain()+"/apiApp/studyList.php";
		StringBuffer sb = new StringBuffer();
		sb.append("?userId=").append(userId);
		// The key hashes the fixed prefix with userId only.
		sb.append("&key=").append(StringUtil.getMd5Password("YOUR_API_SECRET"+userId));
		url = url + sb.toString();
		HttpRequest http = new HttpRequest(System.currentTimeMillis(),url,this);
		getApp().getChannel().request(http);
	}
	
	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		// Failed or empty responses return silently, leaving the previous list on screen.
		if(netStatus != HttpURLConnection.HTTP_OK || resposne == null || resposne.length == 0){
			return;
		}
		System.out.println(new String(resposne));
		try{
			JSONObject jsonObject = new JSONObject(new String(resposne));
			int status = jsonObject.getInt("status");
			if(status == 0){
				// The list is cleared only after a zero status, so an error status keeps the old
				// entries.
				studys.clear();
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray arr = data.getJSONArray("list");
				for(int i = 0; i < arr.length(); i++){
					JSONObject jexam = (JSONObject) arr.get(i);
					StudyEntity exam = new StudyEntity();
					exam.name = jexam.getString("studyTitle");
					exam.releaseTime = jexam.getString("iTime");
					exam.releaser = jexam.getString("creUserName");
					// The practice flag is true only when "exercise" is the string "1"; any other
					// value, such as "0", gives false.
					exam.hasPractice = "1".equals(jexam.getString("exercise")) ? true : false;
					exam.studyId = jexam.getString("studyId");
					studys.add(exam);
				}
				adapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	class StudyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return studys.size();
		}

		@Override
		public StudyEntity getItem(int position) {
			return studys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
			// findViewById lookups and only rebind the text.
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.study_item, null);
				holder = new ViewHolder();
				holder.initItem(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.updateItem(getItem(position));
			return convertView;
		}
		
		/**
		 * Caches the three text views of a row, rebound to each entity by updateItem.
		 */
		class ViewHolder{
			TextView tvName, tvTime, tvReleaser;

			void initItem(View viewItem){
				tvName = (TextView)viewItem.findViewById(R.id.tv_title);
				tvTime = (TextView)viewItem.findViewById(R.id.tv_time);
				tvReleaser = (TextView)viewItem.findViewById(R.id.tv_releaser);
			}
			
			void updateItem(StudyEntity entity){
				tvName.setText(entity.name);
				tvTime.setText(entity.releaseTime);
				tvReleaser.setText(entity.releaser);
			}
		}
	}
}
