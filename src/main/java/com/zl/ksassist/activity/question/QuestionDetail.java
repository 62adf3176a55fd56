/*
 * Holds one sub-question of a Question: its stored description, prompt and answer, the user's
 * status, answer, time, note and favorite, and a back reference to the parent.
 * getQuestionDetailDesc turns the stored description into rich text. On a new database it reads
 * the text as stored; otherwise it Base64-decodes it, decrypts it with BlowFish and reads the
 * result as GBK. Subclasses supply calculateAnswer, which isAnswerRight checks against the stored
 * answer.
 */
package com.zl.ksassist.activity.question;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.blowfish.BlowFish;
import com.zl.ksassist.util.EmotionUtil;

import java.io.UnsupportedEncodingException;

public abstract class QuestionDetail {
	private int questionDeatilId;
	private String questionDetailDesc;
	private String questionDetailPrompt;
	private String questionAnswer;
	private int questionNo;
	
	private String userStatus;
	private String userAnswer;
	private String userTime;
	private String userNote;
	private String userFav;
	
	private Question question;
	
	public QuestionDetail(Question question) {
		this.question = question;
	}

	public int getQuestionDeatilId() {
		return questionDeatilId;
	}
	
	public int getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public void setQuestionDeatilId(int questionDeatilId) {
		this.questionDeatilId = questionDeatilId;
	}

	/**
	 * Index -1 or 0 gives the description alone; any other index formats it with detail_no.
	 * Returns null for an empty description or when decoding throws.
	 */
	public SpannableStringBuilder getQuestionDetailDesc(Context context, int index){
		SpannableStringBuilder ssb = null;
		if(!TextUtils.isEmpty(questionDetailDesc)) {
			if(MainApplication.getInstance().isNewDb()) {
				try {
					String content;
					if (index == -1) {
						content = new String(new String(
								questionDetailDesc.getBytes()));
						Log.d("test","content:"+content);
					} else if (index == 0) {
						Log.i(getClass().getName(), "One ");
						content = new String(
								questionDetailDesc.getBytes());
					} else {
						Log.i(getClass().getName(), "One one ");
						content = context.getString(R.string.detail_no, index,
								new String(
										questionDetailDesc.getBytes()));
					}
					Log.i(getClass().getName(), "One one one");
					return EmotionUtil.createRichText(content);
				} catch (Exception e) {
					// On failure the exception is printed and the method falls through to return
					// null.
					e.printStackTrace();
				}
			} else {
				// The decrypt output buffer matches the Base64-decoded length, and the result is
				// read as GBK text.
				byte[] questionBytes = Base64.decode(questionDetailDesc, Base64.DEFAULT);
				byte[] decodeDesc = new byte[questionBytes.length];
				BlowFish.instance.decrypt(questionBytes, questionBytes.length, decodeDesc);
				try {
					String content;
					if(index == -1) {
						content = new String(decodeDesc, "GBK");
						Log.d("test","content:"+content);
					} else if(index == 0) {
						content = new String(decodeDesc, "GBK");
					} else {
						content = context.getString(R.string.detail_no, index, new String(decodeDesc, "GBK"));
					}
					return EmotionUtil.createRichText(content);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return ssb;
	}
	
	public void setQuestionDetailDesc(String questionDetailDesc) {
		this.questionDetailDesc = questionDetailDesc;
	}

	/**
	 * Null when no prompt is stored; if building the text throws, it retries with the stored
	 * string.
	 */
	public SpannableStringBuilder getQuestionDetailPrompt() {
		SpannableStringBuilder ssb = null;
		if(TextUtils.isEmpty(questionDetailPrompt)){
			return ssb;
		}else{
			try {
				ssb = EmotionUtil.createRichText(new String(
						questionDetailPrompt.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
				ssb = EmotionUtil.createRichText(questionDetailPrompt);
			}
		}
		return ssb;
	}

	public void setQuestionDetailPrompt(String questionDetailPrompt) {
		this.questionDetailPrompt = questionDetailPrompt;
	}

	/**
	 * Returns "" rather than null when no answer is stored.
	 */
	public String getQuestionAnswer() {
		String result="";
		if(TextUtils.isEmpty(questionAnswer)){
			return result;
		}else{
			try {
				result = new String(questionAnswer.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				result = questionAnswer;
			}
		}
		return result;
	}

	public void setQuestionAnswer(String questionAnswer) {
		this.questionAnswer = questionAnswer;
	}

	public abstract String calculateAnswer();

	/**
	 * No stored answer means false; otherwise case is ignored, so a stored "ab" matches a
	 * calculated "AB".
	 */
	public boolean isAnswerRight() {
		return TextUtils.isEmpty(getQuestionAnswer()) ? false : getQuestionAnswer()
				.equalsIgnoreCase(calculateAnswer());
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getUserTime() {
		return userTime;
	}

	public void setUserTime(String userTime) {
		this.userTime = userTime;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public String getUserFav() {
		return userFav;
	}

	public void setUserFav(String userFav) {
		this.userFav = userFav;
	}
	 
}
