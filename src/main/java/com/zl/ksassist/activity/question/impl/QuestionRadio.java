/*
 * Single-choice question. The answer is the key of the first selected option in list order, or the
 * "未选择" placeholder when none is selected. For example, options A, B and C with B selected give
 * "B".
 */
package com.zl.ksassist.activity.question.impl;

import com.zl.ksassist.activity.question.Question;

/**
 * 单选问题
 * 
 * 
 */
public class QuestionRadio extends QuestionChoose {
	public QuestionRadio(Question question) {
		super(question);
	}

	@Override
	public String calculateAnswer() {
		String result = "未选择";
		for (int i = 0; i < chooses.size(); i++) {
			if (chooses.get(i).isSelected()) {
				String key = chooses.get(i).getKey();
				result = key;
				break;
			}
		}
		return result;
	}
}
