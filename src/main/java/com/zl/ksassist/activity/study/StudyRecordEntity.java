/*
 * Plain holder of one study record's number, type, time and question count.
 */
package com.zl.ksassist.activity.study;

public class StudyRecordEntity {

	public int num;
	public int type;
	public String releaseTime;
	public int queCount;
	public String typeStr;
}
