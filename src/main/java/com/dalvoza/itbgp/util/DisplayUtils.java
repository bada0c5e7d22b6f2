package com.dalvoza.itbgp.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Read once at class load from system resources, without any Context.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * 获取屏幕的信息
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the application context so no Activity is held.
        context = context.getApplicationContext();
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics2(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics2(context).widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * DENSITY + 0.5f);
    }
}
