/*
 * Holds one answer-card row: question number, record id, category id, answer status and the stored
 * question text. getQueText turns the stored text into rich text on every call. Empty text gives
 * an empty builder. On the new database the text passes straight to EmotionUtil; otherwise it is
 * Base64-decoded, Blowfish-decrypted and read as GBK. An encoding failure also yields an empty
 * builder, so the method returns a non-null builder on every path it builds itself.
 */
package com.zl.ksassist.activity.question.card;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.blowfish.BlowFish;
import com.zl.ksassist.util.EmotionUtil;

import java.io.UnsupportedEncodingException;

public class CardEntity {
	private int questionNo;
	/**
	 * 记录表中的唯一表示
	 */
	private int medicalId;
	/**
	 * 问题
	 */
	private String queText;
	/**
	 * 类型表中的唯一标识
	 */
	private int categoryId;
	/**
	 * 问题状态
	 */
	private STATUS status;

	/**
	 * The three answer states CardActivity uses to colour rows and to split them into tabs.
	 */
	public static enum STATUS {
		RIGHT, WRONG, NOANSWER
	}

	public int getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(int medicalId) {
		this.medicalId = medicalId;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}

	/**
	 * Decoding is not cached, so each adapter getView call repeats the Base64 and Blowfish work.
	 */
	public SpannableStringBuilder getQueText() {
		SpannableStringBuilder ssb = null;
		if (TextUtils.isEmpty(queText)) {
			ssb = new SpannableStringBuilder("");
		} else {
			try {
				if(MainApplication.getInstance().isNewDb()) {
					String nt = new String(queText.getBytes());
					 ssb = EmotionUtil
							.createRichText(new String(nt));
				}else {
					 byte[] cbf = Base64.decode(queText,
							 Base64.DEFAULT);
							// The output buffer is the same length as the ciphertext passed to
							// decrypt.
							byte[] decrypt = new byte[cbf.length];
							BlowFish.instance.decrypt(cbf, cbf.length, decrypt);
							 ssb = EmotionUtil.createRichText(new String(decrypt, "GBK"));
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ssb = new SpannableStringBuilder("");
			}
		}
		return ssb;
	}

	public void setQueText(String queText) {
		this.queText = queText;
	}

}
