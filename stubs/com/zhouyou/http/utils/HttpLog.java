/*
 * Stand-in for RxEasyHttp's HttpLog: the requests' log lines go to customLogger when one is set,
 * else to android.util.Log.
 */
package com.zhouyou.http.utils;

import android.util.Log;

public class HttpLog {

    private static final String TAG = "EasyHttp";

    public static CustomLogger customLogger;

    public static void i(String msg) {
        if (customLogger != null) {
            customLogger.i(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public interface CustomLogger {
        void d(String tag, String msg);

        void d(String tag, String msg, Throwable tr);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);

        void i(String tag, String msg);

        void i(String tag, String msg, Throwable tr);

        void v(String tag, String msg);

        void v(String tag, String msg, Throwable tr);

        void w(String tag, String msg);

        void w(String tag, String msg, Throwable tr);

        void w(String tag, Throwable tr);

        void wtf(String tag, String msg);

        void wtf(String tag, String msg, Throwable tr);

        void wtf(String tag, Throwable tr);
    }
}
