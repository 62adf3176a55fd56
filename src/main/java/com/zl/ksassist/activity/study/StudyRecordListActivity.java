/*
 * Shows the practice records for one study id. The launcher passes the id as an extra, and
 * onCreate wires a ListView to an adapter over studys before starting a request. callback parses
 * the JSON reply into StudyRecordEntity rows and refreshes the adapter. Tapping a row opens one of
 * two follow-up screens, chosen by the row's type, with the same study id.
 */
package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.Intent;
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

public class StudyRecordListActivity extends SecondaryBaseActivity implements
		ResponseCallback {
	private ListView lvStudy;
	/**
	 * Shared state: callback refills it, while the adapter and the click listener read it by
	 * position. Rows keep the order of the server's list.
	 */
	private List<StudyRecordEntity> studys = new ArrayList<StudyRecordEntity>();
	private StudyListAdapter adapter;

	/**
	 * Stores the id under "sid", the key that initData and the click listener both read back from
	 * the intent.
	 */
	public static void actionLuanch(Activity activity, String studyId) {
		Intent intent = new Intent(activity, StudyRecordListActivity.class);
		intent.putExtra("sid", studyId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_record_list);
		initTitleBar("所有配套练习");

		lvStudy = (ListView) findViewById(R.id.lv_study_record_list);
		adapter = new StudyListAdapter();
		lvStudy.setAdapter(adapter);
		lvStudy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes studys directly, because getItem maps each row to the list
				// entry at the same index.
				StudyRecordEntity data = studys.get(position);
				// A type of 1 opens EndStudyActivity, and any other value, including 0, opens
				// ContinueStudyActivity. The row's num is passed as a decimal string, e.g. num 3
				// becomes "3".
				if (data.type == 1) {
					EndStudyActivity.actionLaunch(StudyRecordListActivity.this,
							getIntent().getStringExtra("sid"), "" + data.num);
				} else {
					ContinueStudyActivity.actionLaunch(
							StudyRecordListActivity.this, getIntent()
									.getStringExtra("sid"), "" + data.num);
				}

			}
		});
		// Runs after the adapter is attached, so the list is empty until a reply arrives and
		// notifyDataSetChanged redraws it.
		initData();
	}

	private void initData() {
		String studyId = this.getIntent().getStringExtra("sid");
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://" + MainApplication.domain()
				+ "/apiApp/studyDiyLog.php";
		// The query carries userId, studyId and key, where key is StringUtil.getMd5Password
		// applied to a fixed prefix followed by userId and studyId, so key changes whenever either
		// id changes.
		StringBuffer sb = new StringBuffer();
		sb.append("?userId=").append(userId).append("&studyId=")
				.append(studyId).append("&key=");
		sb.append(StringUtil
				.getMd5Password("YOUR_API_SALT" + userId + studyId));
		// The current time in milliseconds identifies the request and comes back as the first
		// argument of callback, which does not check it.
		HttpRequest request = new HttpRequest(System.currentTimeMillis(),
				url + sb.toString(), this);
		this.getApp().getChannel().request(request);
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		// A reply that is not HTTP 200, or that has a null or empty body, is ignored and leaves
		// the current rows in place.
		if (netStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
			System.out.println(new String(resposne));
			try {
				JSONObject jsonObject = new JSONObject(
						new String(resposne));
				int status = jsonObject.getInt("status");
				// Only status 0 replaces the list, and any other status keeps the previous rows.
				// Clearing before the loop makes each successful reply replace the rows instead of
				// appending to them.
				if (status == 0) {
					studys.clear();
					JSONArray arr = jsonObject.getJSONObject("data")
							.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jexam = (JSONObject) arr.get(i);
						StudyRecordEntity exam = new StudyRecordEntity();
                        exam.releaseTime = jexam.getString("addTime");
                        // These numeric fields arrive as strings and go through Integer.valueOf. A
                        // non-numeric value throws NumberFormatException, which is caught below
                        // and ends parsing at that row.
                        exam.queCount=Integer.valueOf(jexam.getString("queCount"));
                        exam.num=Integer.valueOf(jexam.getString("num"));
                        exam.type=Integer.valueOf(jexam.getString("type"));
                        exam.typeStr=jexam.getString("studystr");
						studys.add(exam);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders one row per entry of studys. getItemId returns the position because entries carry no
	 * id of their own.
	 */
	class StudyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return studys.size();
		}

		@Override
		public StudyRecordEntity getItem(int position) {
			return studys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row already holds its ViewHolder in its tag, so the view lookups run only
			// when a new row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						StudyRecordListActivity.this.getBaseContext()).inflate(
						R.layout.item_study_rec_list, null);
				holder = new ViewHolder();
				holder.initItem(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.updateItem(getItem(position));

			return convertView;
		}

		class ViewHolder {
			TextView tvNum;// 题数
			TextView tvTime;// 时间
			TextView tvType;// 类型

			void initItem(View viewItem) {
				tvNum = (TextView) viewItem.findViewById(R.id.tv_number);
				tvTime = (TextView) viewItem.findViewById(R.id.tv_time);
				tvType = (TextView) viewItem.findViewById(R.id.tv_status);
			}

			void updateItem(StudyRecordEntity entity) {
				// queCount is shown as a plain number, e.g. 20 becomes "20", and the tv_status
				// view shows the server's typeStr text, not the numeric type.
				tvNum.setText(""+entity.queCount);
				tvTime.setText(entity.releaseTime);
				tvType.setText(entity.typeStr);
			}
		}
	}
}
