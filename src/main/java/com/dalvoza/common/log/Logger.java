/*
 * Static helpers over android.util.Log. Each message goes through String.valueOf first, so a null
 * message is logged as the text "null" and not passed on as null. The forms without a tag log
 * under TAG. The word-named methods only delegate to the letter-named ones, so a level chosen
 * there ends up in the same Log call.
 */
package com.dalvoza.common.log;

import android.util.Log;

/**
 * The app's logger, over android.util.Log. Calls without a tag log under {@link #TAG}.
 */
public final class Logger {

    public static final String TAG = "itbgp";

    private Logger() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's own text is the message, and passing the throwable as well lets Log print
     * its stack trace below that line.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    /**
     * log and logWithTag write at debug level, the same as d, not at info.
     */
    public static void log(String msg) {
        d(msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }
}
