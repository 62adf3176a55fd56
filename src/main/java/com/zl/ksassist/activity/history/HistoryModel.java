/*
 * A public-field answer-log row. Its field names become the JSON keys when HomeActivity syncs
 * records with Gson.
 */
package com.zl.ksassist.activity.history;

/**
 * 答题日志（tQueLog）的一行
 */
public class HistoryModel {
	public int index;
	public String questionId;
	public String type;
	public String userStatus;
	public String userAnswer;
	public String userTime;
	public String userNote;
	public String userFav;
}
