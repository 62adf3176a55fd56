/*
 * One option of a choice question: its key, its display text and whether the user selected it.
 * Unlike CardEntity, the text is decoded once in setValue, and getValue only builds rich text from
 * the stored result. The choice subclasses read isSelected and getKey to compute the answer.
 */
package com.zl.ksassist.activity.question.impl;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.blowfish.BlowFish;
import com.zl.ksassist.util.EmotionUtil;

import java.io.UnsupportedEncodingException;

/**
 * 选项格式
 * 
 * 
 */
public class ChooseItem {
	private String key;
	private String value;
	private boolean isSelected = false;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public SpannableStringBuilder getValue() {
		return EmotionUtil.createRichText(value);
	}

	public void setValue(String value) {
		// Null or empty input becomes "", so the decoding below never receives null.
		if(TextUtils.isEmpty(value)){
			value = "";
		}
		if(MainApplication.getInstance().isNewDb()) {
			this.value = new String(value.getBytes());
		}else {
			 // Old database path: Base64, then Blowfish, then GBK. If GBK is unsupported, the raw
			 // input string is stored instead.
			 byte[] cbf = Base64.decode(value,
					 Base64.DEFAULT);
					byte[] decrypt = new byte[cbf.length];
					BlowFish.instance.decrypt(cbf, cbf.length, decrypt);
					try {
						value = new String(decrypt, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					this.value = value;
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
