/*
 * Static helpers that turn epoch milliseconds, given as a long or as a decimal string, into date
 * texts, and parse date texts back into milliseconds. One more helper formats a count of seconds
 * as a clock-style duration. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. Every formatter except the one in parseDate uses the default locale.
 */
package com.zl.ksassist.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间处理工具类
 */
public class DateUtil {

    /**
     * Returns 0 when the text does not fit the pattern; the pattern is applied with the default
     * locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseDate(String dateString, String pattern) {
        long date = 0;
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        try {
            date = df.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatLogTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * millis must be a decimal number of milliseconds, as in the other String variants; otherwise
     * Long.valueOf throws NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(Long.valueOf(millis)));
    }

    /**
     * 获取yyyy-MM-dd格式的当前日期
     *
     * @return yyyy-MM-dd格式的当前日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatShorthandDate(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        return format.format(new Date(Long.valueOf(millis)));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatShorthandDateTime(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        return format.format(new Date(Long.valueOf(millis)));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatShorthandTime(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(Long.valueOf(millis)));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long time, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
        return f.format(new Date(time));
    }

    /**
     * Treats time as seconds: 3725 gives "01:02:05", 125 gives "02:05" and 45 gives "45".
     */
    public static String formatTime(long time) {
        String timeStr = String.valueOf(time);
        // The comparisons are strict, so exactly 3600 falls to the minutes branch and gives
        // "60:00", and exactly 60 gives "60".
        if (time > 3600) {
            // 时分秒
            timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", time / 3600, (time % 3600) / 60, time % 60);
        } else if (time > 60) {
            // 分秒
            timeStr = String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
        } else {
            // 秒
            timeStr = String.format(Locale.getDefault(), "%02d", time);
        }
        return timeStr;
    }

}
