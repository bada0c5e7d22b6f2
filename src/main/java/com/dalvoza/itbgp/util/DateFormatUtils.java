/*
 * Static helpers that turn a Date or an epoch-millisecond value into text with a SimpleDateFormat
 * pattern, building a new formatter on each call.
 */
package com.dalvoza.itbgp.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

    /**
     * 格式化日期函数
     */
    public static  String formatDate(Date date, String format) {
        SimpleDateFormat sdf =  new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 格式化毫秒时间函数，格式为空时使用默认格式
     */
    public static String formatMillis(long time, String format) {
        // A null or empty pattern falls back to year-month-day with 24-hour time, so 0 ms in a UTC
        // zone gives 1970-01-01 00:00:00.
        if (TextUtils.isEmpty(format)) {
             format = "yyyy-MM-dd HH:mm:ss";
        }
        Date date = new Date(time);
        SimpleDateFormat sdf =  new SimpleDateFormat(format);
        return sdf.format(date);
    }

}
