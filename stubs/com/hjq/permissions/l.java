/*
 * Stand-in for XXPermissions' entry class (com.hjq.permissions.XXPermissions, not served), under the
 * obfuscated name its callers use. It checks permissions through Android (runtime grants,
 * PowerManager for the battery exemption, Settings for the overlay), builds a request that the
 * interceptor (c_2) launches, and opens the app's settings page.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class l {
    static final String BATTERY = "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
    static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private c_2 interceptor;

    private l(Context context) {
        this.context = context;
    }

    /** with(context): a request for this activity. */
    public static l a(Context context) {
        return new l(context);
    }

    /** permission(...): adds the names to the request. */
    public l a(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) permissions.add(name);
        }
        return this;
    }

    /** interceptor(...): launches the request and hears its outcome. */
    public l a(c_2 interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** request(callback): the interceptor launches it; the outcome reaches the callback through it. */
    public void a(e_2 callback) {
        interceptor.a((Activity) context, callback, new ArrayList<>(permissions));
    }

    /** isGranted: true when every name is granted. */
    public static boolean a(Context context, String... names) {
        return a(context, Arrays.asList(names)).isEmpty();
    }

    /** getDenied: the names not granted, in their order. */
    public static List<String> a(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            if (!isGranted(context, name)) denied.add(name);
        }
        return denied;
    }

    /** startPermissionActivity: the app's settings page; on return the callback hears whether all are granted. */
    public static void a(Activity activity, List<String> names, f callback) {
        b_2.start(activity, new b_2.Request(null, null, names, callback));
    }

    private static boolean isGranted(Context context, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (BATTERY.equals(name)) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return power.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        if (OVERLAY.equals(name)) return Settings.canDrawOverlays(context);
        // runtime permissions from Android 10 on; before it they come with the app or with foreground location
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (name.equals("android.permission.ACCESS_BACKGROUND_LOCATION")
                || name.equals("android.permission.ACTIVITY_RECOGNITION"))) return true;
        return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }
}
