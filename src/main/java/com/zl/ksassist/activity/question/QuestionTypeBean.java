/*
 * Mutable record of a question type's id, name, exam flag and count, filled through setters after
 * the no-argument constructor gives count a default.
 */
package com.zl.ksassist.activity.question;

public class QuestionTypeBean {
	private int id;
	private String name;
	private boolean exam;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExam() {
		return exam;
	}

	public void setExam(boolean exam) {
		this.exam = exam;
	}

	/**
	 * Flips exam in place, so two calls restore the original value.
	 */
	public void switchExam() {
		exam = !exam;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public QuestionTypeBean() {
		if (QuestionType.A1 == id || QuestionType.A2 == id)
			count = 50;
		else if (QuestionType.X == id)
			count = 20;
		else 
			count = 10;
	}
}
