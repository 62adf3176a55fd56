/*
 * Shows the current user's exam scores as a list. onCreate attaches an inner adapter to the
 * ListView and requests score.php through the application's channel, passing this activity as the
 * ResponseCallback. callback parses the JSON reply into ExamResult rows in the shared exams list
 * and refreshes the adapter, which reads that same list. Tapping a row either shows a toast or
 * opens FKSResultActivity for that exam id, depending on the row's rePaper flag.
 */
package com.zl.ksassist.activity.kszn;

import android.os.Bundle;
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
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamResultsActivity extends SecondaryBaseActivity implements
		ResponseCallback, AdapterView.OnItemClickListener {

	private ListView lvExams;
	private ExamsAdapter adapter;
	/**
	 * Only callback fills this list, and the adapter reads it. It starts empty, so no rows show
	 * until a successful reply arrives.
	 */
	private List<ExamResult> exams = new ArrayList<ExamResult>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_list);
		initTitleBar("我的成绩");
		lvExams = (ListView) findViewById(R.id.list_exams);
		lvExams.setOnItemClickListener(this);
		adapter = new ExamsAdapter();
		lvExams.setAdapter(adapter);
		retriveDataFromServer();
	}
	
	/**
	 * The query carries the user id and a key from StringUtil.getMd5Password over a fixed prefix
	 * joined to that same id, so the key differs for each user.
	 */
	private void retriveDataFromServer() {
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://" + MainApplication.domain() + "/apiApp/score.php";
		StringBuffer param = new StringBuffer();
		param.append("?userId=").append(userId)
				.append("&key=")
				.append(StringUtil.getMd5Password("YOUR_API_SALT" + userId));

		// The current time in milliseconds becomes the transaction id handed back to callback,
		// which does not use it.
		HttpRequest request = new HttpRequest(System.currentTimeMillis(), url + param.toString(), this);
		getApp().getChannel().request(request);
	}

	@Override
	public void callback(long transactionId, byte[] resposne, int networkStatus) {
		// A non-200 status or a null or empty body is dropped silently, and the previous rows stay
		// in place.
		if (networkStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
			System.out.println(new String(resposne));
			try {
				JSONObject jsonObject = new JSONObject(new String(resposne));
				int status = jsonObject.getInt("status");
				// Only status 0 replaces the rows; any other status leaves the list as it was.
				if (0 == status) {
					exams.clear();
					JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jexam = (JSONObject) arr.get(i);
						ExamResult exam = new ExamResult();
						exam.examName = jexam.getString("exName");
						exam.examId = jexam.getString("exId");
						// For each exam in the reply, its private preferences file named exam_
						// plus the exam id is emptied, so data stored there is discarded every
						// time this list loads.
						getSharedPreferences("exam_" + exam.examId, MODE_PRIVATE).edit().clear().commit();
						exam.examScore = jexam.getString("exPoint");
						exam.examBegin = jexam.getString("exStartTime");
						exam.examEnd = jexam.getString("exEndTime");
						exam.examDuration = jexam.getString("endTime");
						// rePaper is true only when the field equals 1; any other integer gives
						// false.
						exam.rePaper = 1 == jexam.getInt("rePaper");
						exams.add(exam);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ExamResult exam = adapter.getItem(position);
		// When rePaper is true, the exam is not opened and a long toast is shown instead.
		if (exam.rePaper) {
			Toast.makeText(this.getBaseContext(), "此考试禁止复卷！", Toast.LENGTH_LONG).show();
		} else {
			FKSResultActivity.actionLaunch(this, exam.examId);
		}
	}
	
	/**
	 * Binds exams directly, so the count and items always match the list's current contents; the
	 * item id is just the position.
	 */
	class ExamsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return exams.size();
		}

		@Override
		public ExamResult getItem(int position) {
			return exams.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A row view is inflated once and its TextViews are cached in a Holder tag, then
			// reused when the ListView recycles convertView.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_exam_list, null);
				holder = new Holder();
				holder.tvName = (TextView) convertView.findViewById(R.id.text_exam_name);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.text_exam_status);
				holder.tvBeginTime = (TextView) convertView.findViewById(R.id.text_begin_time);
				holder.tvEndTime = (TextView) convertView.findViewById(R.id.text_end_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			ExamResult exam = getItem(position);
			holder.tvName.setText(exam.examName);
			// A points suffix is appended to the score string, so "85" is shown as "85分".
			holder.tvStatus.setText(exam.examScore + "分");
			holder.tvBeginTime.setText(exam.examBegin);
			holder.tvEndTime.setText(exam.examEnd);
			
			return convertView;
		}

		class Holder {
			TextView tvName;
			TextView tvStatus;
			TextView tvBeginTime;
			TextView tvEndTime;
		}
		
	}
	
	class ExamResult {
		String examName;
		String examId;
		String examScore;
		String examDuration;
		String examBegin;
		String examEnd;
		boolean rePaper;
	}
	
}
