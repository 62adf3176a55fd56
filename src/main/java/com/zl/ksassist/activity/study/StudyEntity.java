/*
 * Holds one study's list fields as parsed by StudyListActivity.
 */
package com.zl.ksassist.activity.study;

public class StudyEntity {
	public String name;
	public String releaseTime;
	public String releaser;
	public String studyId;
	/** 是否有配套练习 */
	public boolean hasPractice;
}
