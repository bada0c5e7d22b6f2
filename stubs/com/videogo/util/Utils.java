/*
 * Stand-in for EZOpenSDK's Utils (com.videogo, not served): showToast shows a string resource
 * followed by the SDK error code.
 */
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void showToast(Context context, int resId, int errCode) {
        Toast.makeText(context, context.getString(resId) + " (" + errCode + ")", Toast.LENGTH_SHORT).show();
    }
}
