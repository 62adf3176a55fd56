/*
 * Maps one static mode, MODE_TIKU, MODE_YATI or MODE_VIDEO, to table names, so SQL built
 * elsewhere, such as in HistoryTable, targets the tables of whichever mode was set last. Cate and
 * CateList name a table in all three modes. Que, QueOpt and QueLog return null in MODE_VIDEO, and
 * every method except QueType returns null for an unknown mode.
 */
package com.zl.ksassist.db;

public class DatabaseUtil {
	public static final int MODE_TIKU = 0; //题库
	public static final int MODE_YATI = 1; //押题
	public static final int MODE_VIDEO = 2; //视频

	/**
	 * Starts at MODE_TIKU and is shared by every caller in the process.
	 */
	private static int curMode = MODE_TIKU;
	public static int getCurMode() {
		return curMode;
	}

	public static void setCurMode(int curMode) {
		DatabaseUtil.curMode = curMode;
	}
	
	public static String QueType() {
		//试题类型表
		return "tQueType";
	}

	public static String Cate() {
		if (curMode == MODE_TIKU) {
			//试题分类表(科目)
			return "tCate";
		} else if (curMode == MODE_YATI) {
			//试题分类表(科目)
			return "ytCate";
		} else if (curMode == MODE_VIDEO) {
			return "vCate";
		}
		return null;
	}

	public static String CateList() {
		if (curMode == MODE_TIKU) {
			//试题分类表(题库)
			return "tCateList";
		} else if (curMode == MODE_YATI) {
			//试题分类表(题库)
			return "ytCateList";
		} else if (curMode == MODE_VIDEO) {
			return "vCateList";
		}
		return null;
	}

	public static String Que() {
		//试题表
		if (curMode == MODE_TIKU) {
			return "tQue";
		} else if (curMode == MODE_YATI) {
			return "ytQue";
		}
		return null;
	}
	
	public static String QueOpt() {
		//试题选项记录表
		if (curMode == MODE_TIKU) {
			return "tQueOpt";
		} else if (curMode == MODE_YATI) {
			return "ytQueOpt";
		}
		return null;
	}
	
	public static String QueLog() {
		//试题操作记录表
		if(curMode == MODE_TIKU) {
			return "tQueLog";
		} else if (curMode == MODE_YATI) {
			return "ytQueLog";
		}
		return null;
	}
}
