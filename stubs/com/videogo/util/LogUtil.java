/*
 * Stand-in for EZOpenSDK's LogUtil (com.videogo, not served): debug logging, handed on to android.util.Log.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
