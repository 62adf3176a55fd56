/*
 * Shows the questions of one category one at a time for reciting, with the question text, the
 * detail text, the prompt and the answer all on screen together. onCreate warns about the licence
 * state, then starts initData on a background thread that loads the category's question ids and
 * the starting question and posts updater, which opens CategoryTypeActivity for the question type
 * and draws the views, or finishes when nothing loaded. Buttons and horizontal flings move
 * curPosition through questionIds, reload the question and redraw. The collect, note and
 * error-correction actions act on the first detail of the current question.
 */
package com.zl.ksassist.activity.question;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.blowfish.BlowFish;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.EmotionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ReciteQuestionActivity extends SecondaryBaseActivity {
	/**
	 * Zero-based index into questionIds; the number shown to the user is curPosition + 1, passed
	 * to the question query in updateQuestion.
	 */
	protected int curPosition = 0;
	private LinearLayout whole;
	/**
	 * background is a colour resource id that is resolved in onCreate, while textColor is already
	 * a colour value; both are read once when the activity is constructed.
	 */
	private int background = MainApplication.getBackground();
	private int textColor = MainApplication.getTextColor();
	protected Handler handler = new Handler();
	private static final int FLING_MIN_DISTANCE = 120;
	private static final int FLING_MIN_VELOCITY = 200;
	/**
	 * Filled on the loader thread by initDataImpl and read on the main thread by navigation;
	 * cleared again in finish and onDestroy.
	 */
	private List<Integer> questionIds = new ArrayList<Integer>();
	/**
	 * Stays null until a question is loaded; updater, onResume and the click handlers all test for
	 * null before using it.
	 */
	Question question = null;
	private ScrollView scroll;
	private TextView tvQuestionDesc;
	private TextView tvQuestionAnswer;
	private TextView tvDetailDesc;
	private TextView tvQuestionPrompt;
	private GestureDetector gestureDetector;
	protected ImageButton note;
	protected ImageButton collect;
	protected String mark = "Question";
	protected Button errorCorrection;
	protected ImageButton add;
	protected ImageButton delete;
	protected int count = 0;
	/**
	 * Posted from the loader thread so that the views are only touched on the thread that created
	 * the handler, which is the thread that constructed the activity.
	 */
	protected Runnable updater = new Runnable() {
		@Override
		public void run() {
			if (question != null) {
				CategoryTypeActivity.actionLaunch(ReciteQuestionActivity.this, question.getQuestionType());
				updateView();
			} else {
				finish();
			}
		}
	};
	protected View back;
	protected View forward;

	/**
	 * The "tk" extra is always true, and no "type" extra is set here, so launches through this
	 * method take the initMedicalID branch in initData.
	 */
	public static void actionLaunch(Activity activity, int categoryId, String categoryName, int initMedicalID,
			boolean yati) {
		activity.startActivity(new Intent(activity.getBaseContext(), ReciteQuestionActivity.class)
				.putExtra("categoryId", categoryId).putExtra("categoryName", categoryName)
				.putExtra("initMedicalID", initMedicalID).putExtra("tk", true).putExtra("yt", yati));
	}

	private boolean yati() {
		return getIntent().getBooleanExtra("yt", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Subject curSubject = getApp().getCurrentSubject();
		if (!yati()) {// 不是押题授权
			// Status 1 and status 2 each show their own long toast; any other status shows
			// nothing.
			int status = MainApplication.getInstance().tikuValidate();
			if (status == 1) {
				Toast.makeText(getBaseContext(), "由于您没有激活题库，只能试用十题！", Toast.LENGTH_LONG).show();
			} else if (status == 2) {
				Toast.makeText(getBaseContext(), "由于您的题库已过期，只能试用十题！", Toast.LENGTH_LONG).show();
			}
		} else {// 押题授权
			// The authorisation is looked up per subject id, and any value other than "Y", null
			// included, shows the warning toast.
			String auth = getApp().getYatiAuth(curSubject.getId());
			if (!"Y".equals(auth)) {
				Toast.makeText(getBaseContext(), "由于您没有激活押题，只能试用十题！", Toast.LENGTH_LONG).show();
			}
		}
		if (curPosition < 0)
			curPosition = 0;
		// Loading starts before the layout is set; the posted updater cannot run until onCreate
		// has returned, so the views below are bound before updateView uses them.
		initData();
		setContentView(R.layout.activity_recite_question);
		whole = (LinearLayout) findViewById(R.id.whole);
		try {
			// If the stored background resource cannot be resolved, the text colour falls back to
			// the parchment colour.
			whole.setBackgroundColor(getResources().getColor(background));
		} catch (Exception e) {
			e.printStackTrace();
			textColor = getResources().getColor(R.color.text_parchment);
		}
		initTitleBar(getIntent().getStringExtra("categoryName"));
		scroll = (ScrollView) findViewById(R.id.scroll);
		back = findViewById(R.id.btn_last);
		back.setOnClickListener(this);
		forward = findViewById(R.id.btn_next);
		forward.setOnClickListener(this);
		tvQuestionDesc = (TextView) findViewById(R.id.tv_question_desc);
		// A nonzero stored size, in sp, is converted to pixels; zero keeps the layout's size until
		// updateView records one.
		if (getTextSize() != 0)
			tvQuestionDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
		tvQuestionDesc.setTextColor(textColor);

		tvQuestionAnswer = (TextView) findViewById(R.id.tv_question_answer);
		if (getTextSize() != 0) {
			tvQuestionAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
		}
		tvQuestionAnswer.setTextColor(textColor);

		tvDetailDesc = (TextView) findViewById(R.id.tv_detail_desc);
		if (getTextSize() != 0) {
			tvDetailDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
		}
		tvDetailDesc.setTextColor(textColor);

		tvQuestionPrompt = (TextView) findViewById(R.id.tv_question_prompt);
		if (getTextSize() != 0)
			tvQuestionPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
		tvQuestionPrompt.setTextColor(textColor);
		collect = (ImageButton) findViewById(R.id.btn_collect);
		collect.setOnClickListener(this);
		note = (ImageButton) findViewById(R.id.btn_note);
		note.setOnClickListener(this);
		add = (ImageButton) findViewById(R.id.btn_text_add);
		add.setOnClickListener(this);
		delete = (ImageButton) findViewById(R.id.btn_text_delete);
		delete.setOnClickListener(this);
		errorCorrection = (Button) findViewById(R.id.error_correction);
		if (getTextSize() != 0)
			errorCorrection.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
		errorCorrection.setOnClickListener(this);
		// The detector only sees events passed to it by dispatchTouchEvent below.
		gestureDetector = new GestureDetector(mySimpleOnGestureListener);
	}

	// 识别到手势时取消该触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 滑屏监测 */
	private GestureDetector.SimpleOnGestureListener mySimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A leftward swipe moves forward: with e1.x = 500 and e2.x = 300 the 200 px distance
			// exceeds 120, and with a horizontal speed over 200 px/s the next question loads,
			// unless the current one is the last.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				if (curPosition < questionIds.size() - 1)
					doNext();
			}
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				if (curPosition > 0)
					doLast();
			}
			// Returning false leaves the fling unreported as consumed, so the bounds checks above
			// are the only effect.
			return false;
		}
	};

	protected void initData() {
		// All database work runs off the main thread: ids first, then the start position, which
		// needs the filled list, then the question, and only then the post to updater.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initDataImpl();
				if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
					if (getIntent().getStringExtra("type").equalsIgnoreCase("record")) {
						if (getIntent().getIntExtra("count", 0) != 0) {
							// For a "record" launch, "count" is treated as 1-based. Zero or a
							// missing value gives the first question, and one past the list its
							// last question.
							curPosition = Math.min(getIntent().getIntExtra("count", 0), questionIds.size()) - 1;
						} else {
							curPosition = 0;
						}
					}
				} else {
					// When initMedicalID is 0 or matches no id, curPosition keeps its value of 0.
					setCurPosition(getIntent().getIntExtra("initMedicalID", 0));
				}
				// With an empty list, question stays null and updater finishes the activity.
				if (questionIds.size() > 0)
					updateQuestion();
				handler.post(updater);
			}
		}).start();
	}

	/**
	 * Requires curPosition to be inside questionIds; runs on the loader thread during initData and
	 * on the main thread when navigating.
	 */
	private void updateQuestion() {
		question = QuestionTable.getQuestionByQuestionId(MainApplication.getDb(), questionIds.get(curPosition),
				curPosition + 1, false);
	}

	protected void initDataImpl() {
		mark = "Question";
		// A missing categoryId extra queries category 0; questionIds is handed over to be filled.
		QuestionTable.getQuestionIdsByCategory(MainApplication.getDb(), getIntent().getIntExtra("categoryId", 0),
				questionIds);
	}

	/**
	 * Linear scan where the first matching id wins, so a duplicated id selects its earliest
	 * position.
	 */
	protected void setCurPosition(int initMedicalID) {
		if (initMedicalID != 0) {
			for (int i = 0; i < questionIds.size(); i++) {
				if (questionIds.get(i) == initMedicalID) {
					curPosition = i;
					break;
				}
			}
		}
	}

	/**
	 * Redraws everything from question and does nothing while it is null; called from updater,
	 * onResume, navigation and the text size buttons.
	 */
	private void updateView() {
		if (question != null) {
			String content = getString(R.string.question_no, question.getQuestionNo(), question.getQuestionDesc());
			// LinkMovementMethod makes clickable spans in the rich text respond to taps.
			tvQuestionDesc.setMovementMethod(LinkMovementMethod.getInstance());
			tvDetailDesc.setMovementMethod(LinkMovementMethod.getInstance());
			tvQuestionAnswer.setMovementMethod(LinkMovementMethod.getInstance());
			tvQuestionPrompt.setMovementMethod(LinkMovementMethod.getInstance());
			tvQuestionDesc.setText(EmotionUtil.createRichText(content));
			if (getTextSize() != 0) {
				tvQuestionDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
				tvDetailDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
				tvQuestionAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
				tvQuestionPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
				errorCorrection.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(getTextSize()));
			} else {
				// With no stored size, the description view's current size in pixels is saved
				// under "ts" so that the text size buttons have a value to step from.
				getSharedPreferences("config", MODE_PRIVATE).edit()
						.putInt("ts", (int) tvQuestionDesc.getTextSize()).commit();
			}
			// Both arrows are made visible first, because setLastNextShow only hides them at the
			// ends of the list.
			back.setVisibility(View.VISIBLE);
			forward.setVisibility(View.VISIBLE);
			collect.setVisibility(View.GONE);
			note.setVisibility(View.GONE);
			setLastNextShow();
			for (int i = 0; i < question.getDetails().size(); i++) {
				QuestionDetail detail = question.getDetails().get(i);
				// Types A3, A4, B1 and AL number each detail with its own question number, and other
				// types pass 0. Every detail overwrites the same views, so only the last detail
				// stays visible.
				if (question.getQuestionType() == QuestionType.A3 || question.getQuestionType() == QuestionType.A4
						|| question.getQuestionType() == QuestionType.B1
						|| question.getQuestionType() == QuestionType.AL) {
					int index = detail.getQuestionNo();
					SpannableStringBuilder ssb = detail.getQuestionDetailDesc(getBaseContext(), index);
					if (ssb == null) {
						if (!TextUtils.isEmpty(detail.getQuestionDetailDesc(getBaseContext(), index)))
							tvDetailDesc.setText(getBaseContext().getString(R.string.detail_no, index,
									detail.getQuestionDetailDesc(getBaseContext(), index).toString()));
					} else {
						tvDetailDesc.setText(ssb);
					}
				} else {
					SpannableStringBuilder ssb = detail.getQuestionDetailDesc(getBaseContext(), 0);
					if (ssb == null) {
						if (!TextUtils.isEmpty(detail.getQuestionDetailDesc(getBaseContext(), 0)))
							tvDetailDesc.setText(detail.getQuestionDetailDesc(getBaseContext(), 0).toString());
					} else {
						tvDetailDesc.setText(ssb);
					}
				}
				tvQuestionPrompt.setText(detail.getQuestionDetailPrompt());
				Log.d("test", "hh:" + detail.getQuestion().getQuestionType());
				// For compared answers the stored answer holds option names, which getAnswerText
				// turns into the options' text; other answers are shown as stored.
				if (question.isAnswerCompare())
					tvQuestionAnswer.setText(getBaseContext().getString(R.string.answer_only,
							EmotionUtil.createRichText(getAnswerText(detail.getQuestionAnswer(), detail.getQuestionDeatilId()))));
				else
					tvQuestionAnswer.setText(getBaseContext().getString(R.string.answer_only,
							EmotionUtil.createRichText(detail.getQuestionAnswer())));
				if (HistoryTable.instance.isCollect(MainApplication.getDb(), detail.getQuestionDeatilId()))
					collect.setImageResource(R.drawable.ic_collect_has);
				else
					collect.setImageResource(R.drawable.ic_collect);
				if (!TextUtils.isEmpty(HistoryTable.instance.getNote(MainApplication.getDb(), detail.getQuestionDeatilId())))
					note.setImageResource(R.drawable.ic_note_has);
				else
					note.setImageResource(R.drawable.ic_note);
			}
			scroll.fullScroll(ScrollView.FOCUS_UP);
			if (scroll != null)
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	@Override
	public void finish() {
		// Releases the id list before the activity closes.
		questionIds.clear();
		super.finish();
	}

	@Override
	protected void onResume() {
		// Redraws on return so that history and text size changes made while paused are shown.
		if (question != null) {
			updateView();
		}
		super.onResume();
		// The cast requires the title view's parent to be a FrameLayout; the 64 dp side margins
		// are applied on every resume.
		FrameLayout.LayoutParams tp = (FrameLayout.LayoutParams) tvTitle.getLayoutParams();
		tp.setMargins(dp2px(64), 0, dp2px(64), 0);
		tvTitle.setLayoutParams(tp);
	}

	/**
	 * With a single question both arrows are hidden; with an empty list size() - 1 is -1, so
	 * forward is never hidden.
	 */
	protected void setLastNextShow() {
		if (curPosition == 0) {
			back.setVisibility(View.INVISIBLE);
		}
		if (curPosition == questionIds.size() - 1) {
			forward.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Callers check curPosition > 0 before calling.
	 */
	private void doLast() {
		curPosition--;
		updateQuestion();
		updateView();
	}

	private void doNext() {
		// The previous question is kept so a change of question type can be detected; callers
		// ensure curPosition < questionIds.size() - 1, so a question is already loaded.
		Question preQuestion = question;
		curPosition++;
		updateQuestion();
		if (question.getQuestionId() != preQuestion.getQuestionId()
				&& question.getQuestionType() != preQuestion.getQuestionType())
			CategoryTypeActivity.actionLaunch(this, question.getQuestionType());
		updateView();
	}

	@Override
	protected void onDestroy() {
		questionIds.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_last) {
			if (curPosition > 0) {
				doLast();
			}
		} else if (v.getId() == R.id.btn_next) {
			if (curPosition < questionIds.size() - 1) {
				doNext();
			}
		} else if (v.getId() == R.id.btn_note) {
			if (question == null) {
				Toast.makeText(getBaseContext(), "没有符合条件的题目！", Toast.LENGTH_LONG).show();
				return;
			}
			List<QuestionDetail> details = question.getDetails();
			if (details != null && details.size() <= 0) {
				return;
			}
			// Notes, collecting and error correction are all keyed by the first detail's id.
			NoteActivity.actionLaunch(this, details.get(0).getQuestionDeatilId(), question.getQuestionId());
		} else if (v.getId() == R.id.btn_collect) {
			if (question == null) {
				Toast.makeText(getBaseContext(), "没有符合条件的题目！", Toast.LENGTH_LONG).show();
				return;
			}
			List<QuestionDetail> details = question.getDetails();
			if (details.size() <= 0) {
				return;
			}
			// The icon is switched before the history row is written, so it shows the new state
			// immediately.
			if (HistoryTable.instance.isCollect(MainApplication.getDb(), details.get(0).getQuestionDeatilId())) {
				collect.setImageResource(R.drawable.ic_collect);
				HistoryTable.instance.collect(MainApplication.getDb(), question.getQuestionId(), details.get(0)
						.getQuestionDeatilId(), false);
			} else {
				collect.setImageResource(R.drawable.ic_collect_has);
				HistoryTable.instance.collect(MainApplication.getDb(), question.getQuestionId(), details.get(0)
						.getQuestionDeatilId(), true);
			}
		} else if (v.getId() == R.id.btn_text_add) {
			// Each press moves the stored size by one; updateView reads it back and reapplies it
			// to every text view.
			int textsize = getTextSize() + 1;
			getSharedPreferences("config", MODE_PRIVATE).edit().putInt("ts", textsize).commit();
			updateView();
		} else if (v.getId() == R.id.btn_text_delete) {
			int textsize = getTextSize() - 1;
			getSharedPreferences("config", MODE_PRIVATE).edit().putInt("ts", textsize).commit();
			updateView();
		} else if (v.getId() == R.id.error_correction) {
			if (question == null) {
				Toast.makeText(getBaseContext(), "没有符合条件的题目！", Toast.LENGTH_LONG).show();
				return;
			}
			List<QuestionDetail> details = question.getDetails();
			if (details != null && details.size() <= 0) {
				Toast.makeText(getBaseContext(), "没有符合条件的题目！", Toast.LENGTH_LONG).show();
				return;
			}
			ErrorCorrectionActivity.actionLaunch(this, String.valueOf(details.get(0).getQuestionDeatilId()));
		}
		// The base handler runs for every click, after the branches above.
		super.onClick(v);
	}

	/**
	 * For answer "A C" the ids become 'A','C', giving "... where queId = 12 and optName
	 * in('A','C')"; each returned optText is decrypted and joined with ";\n", and the last
	 * character is removed, so rows X and Y give "X;\nY;". A null or empty answer queries in(''),
	 * and a failed query returns "".
	 */
	private String getAnswerText(final String answer, final int queId) {
		String answerText = "";
		String sql = "select optText from " + DatabaseUtil.QueOpt() + " where queId = %d and optName in(%s)";
		String strAnswer = "";
		if (answer == null || answer.length() == 0)
			strAnswer = "''";
		else {
			String[] ans = answer.split(" ");
			for (int i = 0; i < ans.length; i++) {
				if (i > 0)
					strAnswer += ",";
				strAnswer += "'";
				// 转义单引号，避免破坏 SQL 语句
				strAnswer += ans[i].replace("'", "''");
				strAnswer += "'";
			}
		}
		Database db = MainApplication.getDb();
		TableResult tr = null;
		try {
			tr = db.get_table(String.format(sql, queId, strAnswer));
			Log.d("test", "sql:" + String.format(sql, queId, strAnswer));
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (tr != null && tr.rows != null) {
			for (String[] row : tr.rows) {
				answerText += decrypt(row[0]) + ";\n";
			}
			if (answerText.length() > 0) {
				answerText = answerText.substring(0, answerText.length() - 1);
			}
		}
		return answerText;
	}

	private String decrypt(String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		String text = null;
		// New databases hold plain text, which is returned as it is.
		if (MainApplication.getInstance().isNewDb()) {
			text = new String(value.getBytes());
		} else {
			// Older databases hold Base64 text; it is decoded, Blowfish-decrypted into a buffer of
			// the same length and read as GBK. If GBK is unsupported, the undecrypted input is
			// returned.
			byte[] source = Base64.decode(value, Base64.DEFAULT);
			byte[] result = new byte[source.length];
			BlowFish.instance.decrypt(source, source.length, result);
			try {
				value = new String(result, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			text = value;
		}
		return text;
	}
}
