package com.zl.ksassist.activity.study;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.kszn.KSActivity;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.activity.question.impl.ChooseItem;
import com.zl.ksassist.activity.question.impl.QuestionBlank;
import com.zl.ksassist.activity.question.impl.QuestionCheck;
import com.zl.ksassist.activity.question.impl.QuestionChoose;
import com.zl.ksassist.activity.question.impl.QuestionRadio;
import com.zl.ksassist.activity.question.impl.QuestionText;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.StringUtil;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 继续配套练习：下载练习的试卷（与在线考试相同的 XML），作答后交卷。EndStudyActivity、ErrorStudyActivity 在此基础上只读查看。
 */
public class ContinueStudyActivity extends KSActivity implements ResponseCallback {

	protected long initTimestamp = 0l;
	private long postTimestamp = 0l;
	private String paper = "";

	public static void actionLaunch(Activity activity, String sid, String num) {
		activity.startActivity(new Intent(activity.getBaseContext(), ContinueStudyActivity.class).putExtra("sid", sid).putExtra("num", num));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("配套练习");
		errorCorrection.setVisibility(View.INVISIBLE);
		note.setVisibility(View.INVISIBLE);
		collect.setVisibility(View.INVISIBLE);
	}

	@Override
	public void updateView() {
		super.updateView();
		note.setVisibility(View.INVISIBLE);
		collect.setVisibility(View.INVISIBLE);
	}

	private String sid() {
		return getIntent().getStringExtra("sid");
	}

	private String num() {
		return getIntent().getStringExtra("num");
	}

	private List<NameValuePair> params() {
		String userId = MainApplication.getInstance().getFUserid();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("studyId", sid()));
		params.add(new BasicNameValuePair("num", num()));
		params.add(new BasicNameValuePair("key", StringUtil.getMd5Password("YOUR_API_SECRET" + userId + sid() + num())));
		return params;
	}

	/**
	 * 下载练习试卷
	 */
	@Override
	protected void initData() {
		mark = "fexam";
		showProgress("正在下载题目...");
		initTimestamp = System.currentTimeMillis();
		HttpRequest http = new HttpRequest(initTimestamp, "http://" + MainApplication.domain() + "/apiApp/studyDiyContinue.php", false, params(), this);
		getApp().getChannel().request(http);
	}

	private SharedPreferences sp() {
		return getSharedPreferences("study_" + sid() + "_" + num(), MODE_PRIVATE);
	}

	/**
	 * 每次作答都保存到 study_&lt;sid&gt;_&lt;num&gt;，交卷时一起提交
	 */
	@Override
	protected void handleAnswer(Intent intent) {
		String ans = intent.getStringExtra("ans");
		if (!TextUtils.isEmpty(ans)) {
			sp().edit().putString(String.valueOf(intent.getIntExtra("queId", 0)), ans).commit();
		}
	}

	@Override
	protected void setLastNextShow() {
		boolean last = curPosition == questionIds.size() - 1;
		back.setVisibility(curPosition == 0 ? View.INVISIBLE : View.VISIBLE);
		forward.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
		btnKs.setVisibility(last ? View.VISIBLE : View.GONE);
	}

	@Override
	public void doKsAnalysis() {
		JSONArray arr = new JSONArray();
		try {
			for (int i = 0; i < questionIds.size(); i++) {
				String id = String.valueOf(questionIds.get(i));
				String ans = sp().getString(id, "");
				if (!TextUtils.isEmpty(ans)) {
					arr.put(new JSONObject().put("queid", id).put("useranswer", ans));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgress("正在交卷...");
		List<NameValuePair> params = params();
		params.add(new BasicNameValuePair("examData", arr.toString()));
		postTimestamp = System.currentTimeMillis();
		getApp().getChannel().request(new HttpRequest(postTimestamp, "http://" + MainApplication.domain() + "/apiApp/doStudy.php", false, params, this));
	}

	@Override
	public void callback(long timestamp, byte[] resposne, int netStatus) {
		dismissProgress();
		if (netStatus != HttpURLConnection.HTTP_OK || resposne == null || resposne.length == 0) {
			Toast.makeText(getBaseContext(), timestamp == postTimestamp ? "交卷失败，请检查网络!" : "题目下载失败，请检查网络!", Toast.LENGTH_LONG).show();
			return;
		}
		String rsp = new String(resposne);
		if (timestamp == initTimestamp && rsp.contains("<root>")) {
			paper = rsp;
			questionIds.clear();
			parseQuestionIds();
			updateQuestion();
			handler.post(updater);
			return;
		}
		try {
			JSONObject o = new JSONObject(rsp);
			if (timestamp == postTimestamp && o.getInt("status") == 0) {
				showAlertDialog("练习结果", "你的得分为：" + o.getInt("data"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp().edit().clear().commit();
						finish();
					}
				});
			} else {
				Toast.makeText(getBaseContext(), o.getString("msg"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), timestamp == postTimestamp ? "交卷失败！！！" : "题目下载失败！", Toast.LENGTH_LONG).show();
		}
	}

	private XmlPullParser parser() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(paper));
		return parser;
	}

	/**
	 * 读出全部题号，从最后一道已作答题目的下一题开始
	 */
	protected void parseQuestionIds() {
		curPosition = -1;
		try {
			XmlPullParser parser = parser();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "queId".equals(parser.getName())) {
					String queId = parser.nextText();
					questionIds.add(Integer.valueOf(queId));
					if (!TextUtils.isEmpty(sp().getString(queId, ""))) {
						curPosition = questionIds.size() - 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (curPosition == -1) {
			curPosition = 0;
		} else if (curPosition < questionIds.size() - 1) {
			curPosition++;
		}
	}

	@Override
	public void updateQuestion() {
		if (curPosition >= 0 && curPosition < questionIds.size()) {
			question = parseQuestion(questionIds.get(curPosition));
		}
	}

	private Question parseQuestion(int queId) {
		Question question = null;
		QuestionDetail detail = null;
		ChooseItem item = null;
		String desc = null;
		int type = 0;
		int categoryId = 0;
		try {
			XmlPullParser parser = parser();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.END_TAG && "Question".equals(parser.getName()) && question != null) {
					break;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("QuestionList".equals(name)) {
					categoryId = Integer.parseInt(parser.getAttributeValue(0));
				} else if ("queTypeId".equals(name)) {
					type = Integer.parseInt(parser.nextText());
				} else if ("PublicQuestion".equals(name)) {
					desc = parser.getAttributeValue(null, "PublicQueText");
				} else if ("queId".equals(name) && question == null) {
					if (Integer.parseInt(parser.nextText()) == queId) {
						question = new Question();
						question.setQuestionId(queId);
						question.setCategoryId(categoryId);
						question.setQuestionType(type);
						question.setQuestionDesc(desc);
						question.setQuestionNo(curPosition + 1);
						detail = newDetail(question);
						if (detail != null) {
							question.getDetails().add(detail);
							detail.setQuestionNo(1);
							detail.setQuestionDeatilId(queId);
							detail.setQuestion(question);
						}
					}
				} else if (detail == null) {
					continue;
				} else if ("queText".equals(name)) {
					detail.setQuestionDetailDesc(parser.nextText());
				} else if ("userStatus".equals(name)) {
					detail.setUserStatus(parser.nextText());
				} else if ("userAnswer".equals(name)) {
					detail.setUserAnswer(parser.nextText());
				} else if ("RightAnswer".equals(name)) {
					detail.setQuestionAnswer(parser.nextText());
				} else if ("prompt".equals(name)) {
					detail.setQuestionDetailPrompt(parser.nextText());
				} else if ("option".equals(name) && detail instanceof QuestionChoose) {
					item = new ChooseItem();
					((QuestionChoose) detail).getChooses().add(item);
				} else if ("optionName".equals(name) && item != null) {
					item.setKey(parser.nextText());
					String ans = sp().getString(String.valueOf(queId), detail.getUserAnswer());
					item.setSelected(!TextUtils.isEmpty(ans) && ans.contains(item.getKey()));
				} else if ("optionValue".equals(name) && item != null) {
					item.setValue(parser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return question;
	}

	private QuestionDetail newDetail(Question question) {
		switch (question.getQuestionType()) {
		case QuestionType.A1:
		case QuestionType.A2:
		case QuestionType.A3:
		case QuestionType.B1:
		case QuestionType.YN:
			return new QuestionRadio(question);
		case QuestionType.A4:
		case QuestionType.X:
			return new QuestionCheck(question);
		case QuestionType.TK:
		case QuestionType.JD:
		case QuestionType.AL:
			return new QuestionBlank(question);
		case QuestionType.WD:
		case QuestionType.MCJS:
			return new QuestionText(question);
		default:
			return null;
		}
	}
}
