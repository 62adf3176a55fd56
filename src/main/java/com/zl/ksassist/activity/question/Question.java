/*
 * Models one question, which may group several sub-questions sharing a stem in details.
 * isAnswerCompare uses questionType to decide whether answers are compared and scored.
 */
package com.zl.ksassist.activity.question;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题（可能是共用题干的一组小题）
 */
public class Question {
	private int questionId;
	private int categoryId;
	private int questionType;
	private String questionDesc;
	private int questionNo;
	/**
	 * Created empty with each Question, and getDetails returns this same list, so callers add
	 * sub-questions to it directly.
	 */
	private List<QuestionDetail> details = new ArrayList<QuestionDetail>();

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getQuestionDesc() {
		return questionDesc;
	}

	public void setQuestionDesc(String questionDesc) {
		this.questionDesc = questionDesc;
	}

	public int getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public List<QuestionDetail> getDetails() {
		return details;
	}

	/**
	 * 客观题（选择、判断，小题为选项题）比对答案并评分；填空、简答、案例等主观题不比对。
	 */
	public boolean isAnswerCompare() {
		// Seven types count as objective: A1, A2, A3, A4, X, B1 and YN. Any other value returns
		// false.
		switch (questionType) {
		case QuestionType.A1:
		case QuestionType.A2:
		case QuestionType.A3:
		case QuestionType.A4:
		case QuestionType.X:
		case QuestionType.B1:
		case QuestionType.YN:
			return true;
		default:
			return false;
		}
	}
}
