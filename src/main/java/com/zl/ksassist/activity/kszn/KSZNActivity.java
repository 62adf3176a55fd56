/*
 * Lists exam information articles and opens one when tapped. updateData reads every InfoID and
 * Title from ksInfo into infos, and the adapter shows the titles. onItemClick passes the chosen
 * item's id and title to KSZNDetailActivity. An empty list shows the tv_empty text instead.
 */
package com.zl.ksassist.activity.kszn;

import SQLite3.Database;
import SQLite3.TableResult;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 考试资讯列表
 */
public class KSZNActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {
	private ListView lvCategoryInfo;
	private CategoryInfoAdapter adapter;
	private TextView tvEmpty;
	private List<KSInfo> infos = new ArrayList<KSInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, which works because it only fills infos; the adapter
		// created below then reads the filled list.
		updateData();
		setContentView(R.layout.activity_ksinfo);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		initTitleBar(getString(R.string.kszn));
		lvCategoryInfo = (ListView) findViewById(R.id.lv_ksinfo);
		adapter = new CategoryInfoAdapter();
		lvCategoryInfo.setAdapter(adapter);
		lvCategoryInfo.setOnItemClickListener(this);
		if(infos.isEmpty()){
			tvEmpty.setVisibility(View.VISIBLE);
		}else{
			tvEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions match indexes in infos because the adapter serves items straight from it.
		KSInfo info = infos.get(position);
		KSZNDetailActivity.actionLaunch(this, info.getId(), info.getTitle());
	}

	/**
	 * 读取考试资讯列表
	 */
	private void updateData(){
		final Database db = MainApplication.getDb();
		TableResult cursor = null;
		try {
			cursor = db.get_table("select InfoID, Title from ksInfo", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor != null && cursor.rows.size() > 0){
			// Only the first row's id is checked; when it is null, no row is added.
			if(cursor.rows.get(0)[0] != null){
				for(String[] v : cursor.rows){
					KSInfo info = new KSInfo();
					info.setId(Integer.valueOf(v[0]));	// 存储资讯ID
					info.setTitle(v[1]);	// 存储资讯标题
					infos.add(info);
				}
			}
			// Cleared whether or not rows were added, once their values have been copied into
			// KSInfo objects.
			cursor.clear();
		}
	}
	class CategoryInfoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public KSInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_fragment_more, null);
				holder = new ViewHolder();
				holder.tvMore = (TextView)convertView.findViewById(R.id.tv_more);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvMore.setText(getItem(position).getTitle());
			return convertView;
		}
		
		class ViewHolder{
			TextView tvMore;
		}
	}
}
