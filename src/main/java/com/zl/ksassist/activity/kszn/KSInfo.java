/*
 * A plain id-and-title pair for one exam-information item.
 */
package com.zl.ksassist.activity.kszn;

/**
 * 考试资讯
 */
public class KSInfo {
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
