/*
 * Short-answer question. calculateAnswer returns the stored question answer unchanged.
 */
package com.zl.ksassist.activity.question.impl;

import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;

/**
 * 简答问题
 * 
 * 
 */
public class QuestionText extends QuestionDetail {
	private String text;

	public QuestionText(Question question) {
		super(question);
	}

	@Override
	public String calculateAnswer() {
		return getQuestionAnswer();
	}

}
