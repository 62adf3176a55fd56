/*
 * Builds the answer area for one question detail and evaluates the user's answer. The constructor
 * sets up the description, prompt and answer views, then updateContent inflates input rows chosen
 * by the detail's concrete type: radio, check, text or blank. For marks other than KsTest and
 * Question, a user status other than "0" shows the stored answer at once. The answer button,
 * hidden for radio questions whose option clicks are forwarded here instead, runs doClick: compute
 * the answer, show it colored right or wrong, record it in HistoryTable and broadcast it. doAnswer
 * records and broadcasts without touching views, and release frees the child wrappers.
 */
package com.zl.ksassist.activity.question.wrapper;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.impl.ChooseItem;
import com.zl.ksassist.activity.question.impl.QuestionBlank;
import com.zl.ksassist.activity.question.impl.QuestionCheck;
import com.zl.ksassist.activity.question.impl.QuestionRadio;
import com.zl.ksassist.activity.question.impl.QuestionText;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.util.EmotionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目详情包装器
 */
public class DetailWrapper implements OnClickListener {
	/**
	 * Set only for radio questions, as checkWrappers is only for check questions; both stay null
	 * otherwise, which release relies on.
	 */
	private RadioGrouper grouper = null;
	private List<CheckWrapper> checkWrappers;
	private LinearLayout lineContent;
	private TextView tvAnswer;
	private Button btnAnswer;
	private ScrollView scroll;
	private Context context;
	private TextView tvDetailDesc;
	private TextView tvDetailPrompt;
	private QuestionDetail detail;
	private String mark;
	private int textColor = MainApplication.getTextColor();
	private boolean isNightOn;
	/**
	 * Pixel text size passed to every child view; 0 means keep the layout sizes.
	 */
	private int ts;

	public DetailWrapper(String mark, View view, QuestionDetail detail,
			Context context, int no, ScrollView scroll, int ts, boolean nighton) {
		this.isNightOn = nighton;
		this.ts = ts;
		this.scroll = scroll;
		this.context = context;
		this.detail = detail;
		this.mark = mark;
		tvDetailDesc = (TextView) view.findViewById(R.id.tv_detail_desc);
		if (ts != 0) {
			tvDetailDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}
		tvDetailDesc.setTextColor(textColor);

		// no picks the description mode: -1 hides it, 0 shows the description for index 0 as is,
		// and a positive no uses the detail's own question number and formats it with
		// R.string.detail_no. Values below -1 leave the view visible without setting any text.
		if (no == -1) {
			tvDetailDesc.setVisibility(View.GONE);
		} else {
			tvDetailDesc.setVisibility(View.VISIBLE);
			tvDetailDesc.setMovementMethod(LinkMovementMethod.getInstance());
			if (no == 0) {
				SpannableStringBuilder text = detail.getQuestionDetailDesc(
						context, no);
				// When the first call returns null, the description is fetched again and its plain
				// string is used only if that call returns non-empty text.
				if (text == null) {
					if (!TextUtils.isEmpty(detail.getQuestionDetailDesc(
							context, no))) {
						tvDetailDesc.setText(detail.getQuestionDetailDesc(
								context, no).toString());
					}
				} else {
					tvDetailDesc.setText(text);
				}
			} else if (no > 0) {
				// The index comes from the detail itself, not from no; no only decides that a
				// numbered form is wanted.
				int index = detail.getQuestionNo();
				SpannableStringBuilder text = detail.getQuestionDetailDesc(
						context, index);
				if (text == null) {
					if (!TextUtils.isEmpty(detail.getQuestionDetailDesc(
							context, index))) {
						tvDetailDesc.setText(context.getString(
								R.string.detail_no,
								index,
								detail.getQuestionDetailDesc(context, index)
										.toString()));
					}
				} else {
					tvDetailDesc.setText(text);
				}
			}
		}

		tvDetailPrompt = (TextView) view.findViewById(R.id.tv_detail_prompt);
		tvDetailPrompt.setMovementMethod(LinkMovementMethod.getInstance());
		if (ts != 0)
			tvDetailPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		tvDetailPrompt.setTextColor(textColor);
		// An alpha of 100 out of 255 leaves the background about 39% opaque; the same value is
		// used on the answer view and every option row.
		tvDetailPrompt.getBackground().setAlpha(100);
		tvDetailPrompt.setText(detail.getQuestionDetailPrompt());
		btnAnswer = (Button) view.findViewById(R.id.btn_answer);
		btnAnswer.setOnClickListener(this);
		lineContent = (LinearLayout) view.findViewById(R.id.line_content);
		tvAnswer = (TextView) view.findViewById(R.id.tv_answer);
		tvAnswer.setMovementMethod(LinkMovementMethod.getInstance());
		if (ts != 0)
			tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		tvAnswer.getBackground().setAlpha(100);
		// Radio questions need no button because each RadioWrapper forwards its click to onClick,
		// so choosing an option evaluates it immediately.
		if (detail instanceof QuestionRadio) {
			btnAnswer.setVisibility(View.GONE);
		} else {
			btnAnswer.setVisibility(View.VISIBLE);
		}

		// Must run after lineContent is looked up above, since every inflated row is added to it.
		updateContent();
		// 已作答的题目直接显示答案
		if (!"KsTest".equalsIgnoreCase(mark)
				&& !"Question".equalsIgnoreCase(mark)
				&& !"0".equalsIgnoreCase(detail.getUserStatus())) {
			// Nothing is shown unless a standard answer exists, even for answered questions.
			if (!TextUtils.isEmpty(detail.getQuestionAnswer())) {
				tvAnswer.setVisibility(View.VISIBLE);
				// R.string.answer is filled with three values: the user's calculated answer, the
				// standard answer and the right or wrong label.
				if (detail.getQuestion().isAnswerCompare()) {
					boolean right = detail.isAnswerRight();
					tvAnswer.setText(EmotionUtil.createRichText(context
							.getString(R.string.answer, detail
									.calculateAnswer(), detail
									.getQuestionAnswer(), context
									.getString(right ? R.string.answer_right
											: R.string.answer_wrong))));
					// Right answers are black, or content_color in night mode because the second
					// call overrides the first; wrong answers are heavy_red.
					if (right) {
						tvAnswer.setTextColor(context.getResources().getColor(
								android.R.color.black));
						if (isNightOn)
							tvAnswer.setTextColor(context.getResources()
									.getColor(R.color.content_color));
					} else {
						tvAnswer.setTextColor(context.getResources().getColor(
								R.color.heavy_red));
					}
				} else {
					// Without comparison only the standard answer is shown and no color is set.
					tvAnswer.setText(context.getString(R.string.answer_only,
							EmotionUtil
									.createRichText(detail.getQuestionAnswer())));
				}
				if (!TextUtils.isEmpty(detail.getQuestionDetailPrompt())) {
					tvDetailPrompt.setVisibility(View.VISIBLE);
				}

				// The scroll view may be null; scrolling to the bottom brings the answer into
				// sight.
				if (this.scroll != null)
					this.scroll.fullScroll(View.FOCUS_DOWN);
			}
		}
	}

	/**
	 * 更新内容
	 */
	private void updateContent() {
		// One row per ChooseItem, in list order; night mode chooses the night layout, and every
		// row is full width with the activity_vertical_margin as top gap.
		if (detail instanceof QuestionRadio) {
			grouper = new RadioGrouper();
			List<ChooseItem> chooses = ((QuestionRadio) detail).getChooses();
			for (int i = 0; i < chooses.size(); i++) {
				View item = LayoutInflater.from(context).inflate(
						isNightOn ? R.layout.item_radio_night
								: R.layout.item_radio, null);
				item.getBackground().setAlpha(100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = context.getResources().getDimensionPixelSize(
						R.dimen.activity_vertical_margin);
				lineContent.addView(item, lp);
				// Every RadioWrapper shares the same grouper, so a click can clear its siblings,
				// and gets this wrapper as listener, which runs doClick.
				grouper.getRadios().add(
						new RadioWrapper(item, chooses.get(i), grouper, this,
								ts, context));
			}
		} else if (detail instanceof QuestionCheck) {
			// Check rows get no listener back to this wrapper; their answer is evaluated only
			// through the answer button.
			checkWrappers = new ArrayList<CheckWrapper>();
			List<ChooseItem> chooses = ((QuestionCheck) detail).getChooses();
			for (int i = 0; i < chooses.size(); i++) {
				View item = LayoutInflater.from(context).inflate(
						isNightOn ? R.layout.item_check_night
								: R.layout.item_check, null);
				item.getBackground().setAlpha(100);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = context.getResources().getDimensionPixelSize(
						R.dimen.activity_vertical_margin);
				lineContent.addView(item, lp);
				checkWrappers.add(new CheckWrapper(item, chooses.get(i), ts,
						context));
			}
		} else if (detail instanceof QuestionText) {
			// A text question gets one EditText row; it has no night layout, so night mode only
			// changes the text color.
			View item = LayoutInflater.from(context).inflate(R.layout.item_text,
					null);
			item.getBackground().setAlpha(100);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = context.getResources().getDimensionPixelSize(
					R.dimen.activity_vertical_margin);
			EditText etBlank = (EditText) item.findViewById(R.id.et_blank);
			if (ts != 0)
				etBlank.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
			etBlank.setTextColor(textColor);
			// content_color replaces the app text color set just before.
			if (isNightOn)
				etBlank.setTextColor(context.getResources().getColor(
						R.color.content_color));
			lineContent.addView(item, lp);
		} else if (detail instanceof QuestionBlank) {
			// One row per blank with a tip numbered from 1, e.g. a count of 3 gives tips 1, 2 and
			// 3; a count of 0 adds no rows.
			int count = ((QuestionBlank) detail).getBlankCount();
			for (int j = 0; j < count; j++) {
				View item = LayoutInflater.from(context).inflate(
						R.layout.item_blank, null);
				item.getBackground().setAlpha(100);
				EditText etBlank = (EditText) item.findViewById(R.id.et_blank);
				if (ts != 0)
					etBlank.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				etBlank.setTextColor(textColor);
				if (isNightOn)
					etBlank.setTextColor(context.getResources().getColor(
							R.color.content_color));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = context.getResources().getDimensionPixelSize(
						R.dimen.activity_vertical_margin);
				lineContent.addView(item, lp);
				TextView tvTip = (TextView) item.findViewById(R.id.tv_tip);
				tvTip.setText(context.getString(R.string.blank_tip, j + 1));
				if (ts != 0)
					tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				tvTip.setTextColor(textColor);
				if (isNightOn)
					tvTip.setTextColor(context.getResources().getColor(
							R.color.content_color));
			}
		}
	}

	@Override
	public void onClick(View v) {
		doClick();
	}

	private void doClick() {
		// Under the "fexam" mark the answer view stays as it was; otherwise it is shown before the
		// answer is checked.
		if (!"fexam".equals(mark))
			tvAnswer.setVisibility(View.VISIBLE);
		String answer = detail.calculateAnswer();
		// An empty answer or "未选择" records nothing and sends no broadcast.
		if (!TextUtils.isEmpty(answer) && !"未选择".equals(answer)) {
			// 没有标准答案时不显示答案
			if (TextUtils.isEmpty(detail.getQuestionAnswer()))
				tvAnswer.setVisibility(View.GONE);

			// History status codes used here: 3 for right, 2 for wrong and 1 when answers are not
			// compared. The record is keyed by the first detail of the question, while the
			// broadcast below uses this detail's id.
			if (detail.getQuestion().isAnswerCompare()) {
				boolean right = detail.isAnswerRight();
				tvAnswer.setText(EmotionUtil.createRichText(context.getString(
						R.string.answer, detail.calculateAnswer(),
						detail.getQuestionAnswer(),
						context.getString(right ? R.string.answer_right
								: R.string.answer_wrong))));
				if (right) {
					tvAnswer.setTextColor(context.getResources().getColor(
							android.R.color.black));
					if (isNightOn)
						tvAnswer.setTextColor(context.getResources().getColor(
								R.color.content_color));
				} else {
					tvAnswer.setTextColor(context.getResources().getColor(
							R.color.heavy_red));
				}
				HistoryTable.instance.answer(MainApplication.getDb(), detail
						.getQuestion().getDetails().get(0).getQuestionDeatilId(), detail
						.isAnswerRight() ? 3 : 2, detail.getQuestion()
						.getQuestionId(), detail.calculateAnswer());

				// Storing the status lets a later constructor run show the answer directly, since
				// it checks for a status other than "0".
				detail.setUserStatus(right ? "3" : "2");

				// Receivers get the detail id (queId), the user's answer (ans), the standard
				// answer (qa) and the result (ret).
				Intent it = new Intent("com.detailwrapper.result");
				it.putExtra("queId", detail.getQuestionDeatilId());
				it.putExtra("ans", detail.calculateAnswer());
				it.putExtra("qa", detail.getQuestionAnswer());
				it.putExtra("ret", right);
				context.sendBroadcast(it);
			} else {
				// The uncompared branch neither changes the user status nor sends a broadcast.
				tvAnswer.setText(EmotionUtil.createRichText(context.getString(
						R.string.answer_only, detail.getQuestionAnswer())));
				HistoryTable.instance.answer(MainApplication.getDb(), detail
						.getQuestion().getDetails().get(0).getQuestionDeatilId(), 1,
						detail.getQuestion().getQuestionId(),
						detail.calculateAnswer());
			}
			// The prompt is revealed only when a standard answer exists, the mark isn't "fexam"
			// and the prompt has text.
			if (!TextUtils.isEmpty(detail.getQuestionAnswer())) {
				if (!"fexam".equals(mark)
						&& !TextUtils.isEmpty(detail.getQuestionDetailPrompt()))
					tvDetailPrompt.setVisibility(View.VISIBLE);
				if (this.scroll != null)
					this.scroll.fullScroll(View.FOCUS_DOWN);
			}
		}
	}

	/**
	 * 记录答案并广播结果，不更新界面
	 */
	public void doAnswer() {
		// Same recording rules as doClick, with the calculated answer computed once and reused.
		String answer = detail.calculateAnswer();
		if (!TextUtils.isEmpty(answer) && !"未选择".equals(answer)) {
			if (detail.getQuestion().isAnswerCompare()) {
				boolean right = detail.isAnswerRight();
				HistoryTable.instance.answer(MainApplication.getDb(), detail
						.getQuestion().getDetails().get(0).getQuestionDeatilId(), detail
						.isAnswerRight() ? 3 : 2, detail.getQuestion()
						.getQuestionId(), answer);
				detail.setUserStatus(right ? "3" : "2");
				Intent it = new Intent("com.detailwrapper.result");
				it.putExtra("queId", detail.getQuestionDeatilId());
				it.putExtra("ans", answer);
				it.putExtra("qa", detail.getQuestionAnswer());
				it.putExtra("ret", right);
				// fn is the one extra that doClick's broadcast lacks, so receivers can tell the
				// two apart.
				it.putExtra("fn", true);
				context.sendBroadcast(it);
			} else {
				HistoryTable.instance.answer(MainApplication.getDb(), detail
						.getQuestion().getDetails().get(0).getQuestionDeatilId(), 1,
						detail.getQuestion().getQuestionId(), answer);
			}
		}
	}

	/**
	 * 释放
	 */
	public void release() {
		// Only the wrappers are released; the rows added to lineContent stay in the layout.
		if (grouper != null) {
			this.grouper.release();
			this.grouper = null;
		}

		if (checkWrappers != null) {
			for (int i = 0; i < this.checkWrappers.size(); i++)
				this.checkWrappers.get(i).release();
			this.checkWrappers.clear();
			this.checkWrappers = null;
		}
	}

}
