/*
 * Writes the message to Android's log at error level for ERROR and info level otherwise; null
 * becomes "null".
 */
package com.zl.ksassist.util;

import android.util.Log;

public class Loger {
	public enum Level {
		INFO, ERROR
	}

	public static void print(String msg, Level level, String tag) {
		if (level == Level.ERROR) {
			Log.e(tag, String.valueOf(msg));
		} else {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
