/*
 * Multiple-choice question. calculateAnswer joins the selected keys in list order with spaces, or
 * returns the "未选择" placeholder when nothing is selected; calculateAnswer2 concatenates the keys
 * with no separator. isAnswerRight accepts either form, ignoring case, and is false when the
 * stored answer is empty. For example, with A and C selected, "A C" and "AC" are compared, so a
 * stored "ac" counts as right.
 */
package com.zl.ksassist.activity.question.impl;

import android.text.TextUtils;

import com.zl.ksassist.activity.question.Question;

/**
 * 多选问题
 * 
 * 
 */
public class QuestionCheck extends QuestionChoose {
	public QuestionCheck(Question question) {
		super(question);
	}
	@Override
	public String calculateAnswer() {
		String result = "";
		for (int i = 0; i < chooses.size(); i++) {
			if (chooses.get(i).isSelected()) {
				String key = chooses.get(i).getKey();
				if(!TextUtils.isEmpty(result)) {
					result +=" "; 
				}
				result += key;
			}
		}
		if ("".equals(result)) {
			result = "未选择";
		}
		return result;
	}
	/**
	 * 多选题特殊处理
	 */
	public String calculateAnswer2() {
		String result = "";
		for (int i = 0; i < chooses.size(); i++) {
			if (chooses.get(i).isSelected()) {
				String key = chooses.get(i).getKey();
				result +=key; 
			}
		}
		return result;
	}

	@Override
	public boolean isAnswerRight() {
		return !TextUtils.isEmpty(getQuestionAnswer())
				&& (getQuestionAnswer().equalsIgnoreCase(calculateAnswer()) ||
						getQuestionAnswer().equalsIgnoreCase(calculateAnswer2()));
	}
}
