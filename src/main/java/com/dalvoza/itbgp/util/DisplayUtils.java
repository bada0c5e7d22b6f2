/*
 * Screen measurement and unit helpers: display size comes from the window manager's default
 * display, dp-to-px conversion uses the system density captured once at class load, and
 * formatDuration renders elapsed time as clock text.
 */
package com.dalvoza.itbgp.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class DisplayUtils {
    /**
     * Taken from Resources.getSystem(), so no Context is involved; dp2px therefore ignores its
     * Context argument.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 获取屏幕的信息
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context = context.getApplicationContext();
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dp * DENSITY + 0.5f);
    }

    /**
     * Durations shown by the video screens: mm:ss, or h:mm:ss from one hour on (65000 ms gives 01:05).
     */
    public static String formatDuration(long millis) {
        // Negative input is clamped to 0 and the sub-second remainder is dropped; 3725000 ms gives
        // 3725 s, which is 1 hour, and so prints 1:02:05.
        long seconds = Math.max(0L, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
