/*
 * Lists the user's exams and sends a tap either into the exam or to a countdown screen. onCreate
 * attaches an inner adapter over the exams list and requests examList.php, and callback turns each
 * JSON entry into an ExamEntity and refreshes the adapter. The status field of each entry is
 * expected as code-label: the adapter displays the label, while onItemClick combines the code with
 * the time left before the exam starts to choose what to launch.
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

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.countdown.CountdownActivity;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.DateUtil;
import com.zl.ksassist.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamsActivity extends SecondaryBaseActivity implements
		ResponseCallback, AdapterView.OnItemClickListener {

	private ListView lvExams;
	private ExamsAdapter adapter;
	/**
	 * callback rebuilds this list and the adapter renders it; the two share it on the UI side.
	 */
	private List<ExamEntity> exams = new ArrayList<ExamEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_list);
		initTitleBar("我的考试");
		lvExams = (ListView) findViewById(R.id.list_exams);
		lvExams.setOnItemClickListener(this);
		adapter = new ExamsAdapter();
		lvExams.setAdapter(adapter);
		retriveDataFromServer();
	}
	
	/**
	 * Asks for page 1 (p=1) with a=3. The key comes from the same fixed prefix plus user id used
	 * by the other list requests.
	 */
	private void retriveDataFromServer() {
		String userId = MainApplication.getInstance().getFUserid();
		String url = "http://" + MainApplication.domain() + "/apiApp/examList.php";
		StringBuffer param = new StringBuffer();
		param.append("?userId=").append(userId)
				.append("&p=1")
				.append("&key=")
				.append(StringUtil.getMd5Password("YOUR_API_SALT" + userId))
				.append("&a=3");

		HttpRequest request = new HttpRequest(System.currentTimeMillis(), url + param.toString(), this);
		getApp().getChannel().request(request);
	}

	@Override
	public void callback(long transactionId, byte[] resposne, int networkStatus) {
		// Only a 200 response with a non-empty body is parsed; otherwise the list is left
		// unchanged.
		if (networkStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
			System.out.println(new String(resposne));
			try {
				JSONObject jsonObject = new JSONObject(new String(resposne));
				int status = jsonObject.getInt("status");
				// The rows are replaced only when status is 0.
				if (0 == status) {
					exams.clear();
					JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jexam = (JSONObject) arr.get(i);
						ExamEntity exam = new ExamEntity();
						exam.examName = jexam.getString("exName");
						exam.examId = jexam.getString("exId");
						exam.examStatus = jexam.getString("status");
						exam.examBegin = jexam.getString("exStartTime");
						exam.examEnd = jexam.getString("exEndTime");
						exam.examDuration = jexam.getString("exTime");
						// retreat is kept as a string and passed unchanged to whichever activity
						// gets launched.
						exam.back = jexam.getString("retreat");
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
		ExamEntity exam = adapter.getItem(position);
		// Milliseconds until the exam starts, negative once the start has passed. For a start at
		// 10:15 with the clock at 10:00 it is 900000.
		long duration = DateUtil.parseDate(exam.examBegin, "yyyy-MM-dd HH:mm") - System.currentTimeMillis();
		// Code 1 opens the exam at once and passes the duration along. Code 0 opens the countdown
		// only when 1000 < duration < 1200000: 900000 counts down, while an exam 30 minutes away
		// (1800000) or any other code does nothing.
		if ("1".equals(exam.examStatus.split("-")[0])) {
			FKSActivity.actionLaunch(this, exam.examId, exam.back, duration);
		} else if ("0".equals(exam.examStatus.split("-")[0]) && duration > 1000 && duration < 20 * 60 * 1000) {
			// not started yet: count down only when the start is less than 20 minutes away
			CountdownActivity.actionLaunch(this, exam.examId, exam.back, duration);
		}
	}
	
	class ExamsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return exams.size();
		}

		@Override
		public ExamEntity getItem(int position) {
			return exams.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are inflated once and their TextViews cached in a Holder tag for reuse when
			// convertView is recycled.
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
			
			ExamEntity exam = getItem(position);
			holder.tvName.setText(exam.examName);
			// Shows the second piece of the split, so "0-X" displays "X". The status must contain
			// a '-', or index 1 throws.
			holder.tvStatus.setText(exam.examStatus.split("-")[1]);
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
	
	/**
	 * Holds one parsed exam, with every value kept as the server's string.
	 */
	class ExamEntity {
		String examName;
		String examId;
		String examStatus;
		String examDuration;
		String examBegin;
		String examEnd;
		String back;
	}
	
}
