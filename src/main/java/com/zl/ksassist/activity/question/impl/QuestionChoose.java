/*
 * Abstract base for choice questions. It holds the mutable option list; getChooses returns that
 * same list, so callers fill and select options through it.
 */
package com.zl.ksassist.activity.question.impl;

import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择问题的抽象类
 * 
 * 
 */
public abstract class QuestionChoose extends QuestionDetail {
	protected List<ChooseItem> chooses = new ArrayList<ChooseItem>();

	public QuestionChoose(Question question) {
		super(question);
	}

	public List<ChooseItem> getChooses() {
		return chooses;
	}
}
