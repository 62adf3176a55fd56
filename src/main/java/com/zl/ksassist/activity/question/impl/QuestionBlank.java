/*
 * Fill-in-the-blank question. Its answer is the stored answer, and the blank count is the number
 * of pieces after splitting on "‖". For example, "a‖b‖c" gives 3.
 */
package com.zl.ksassist.activity.question.impl;

import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;

/**
 * 填空问题
 * 
 * 
 */
public class QuestionBlank extends QuestionDetail {
	public QuestionBlank(Question question) {
		super(question);
	}

	@Override
	public String calculateAnswer() {
		return getQuestionAnswer();
	}
	
	public int getBlankCount() {
		return getQuestionAnswer().split("‖").length;
	}

}
