/*
 * Stand-in for XXPermissions' entry class (com.hjq.permissions.XXPermissions, not served). It checks
 * permissions through Android (runtime grants, PowerManager for the battery exemption, Settings for
 * the overlay), builds a request that the interceptor (IPermissionInterceptor) launches, and opens
 * the app's settings page.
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

public final class XXPermissions {
    static final String BATTERY = "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
    static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    /** A request for this activity. */
    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** Adds the names to the request. */
    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) permissions.add(name);
        }
        return this;
    }

    /** Launches the request and hears its outcome. */
    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** The interceptor launches it; the outcome reaches the callback through it. */
    public void request(OnPermissionCallback callback) {
        interceptor.launchPermissionRequest((Activity) context, callback, new ArrayList<>(permissions));
    }

    /** True when every name is granted. */
    public static boolean isGranted(Context context, String... names) {
        return getDenied(context, Arrays.asList(names)).isEmpty();
    }

    /** The names not granted, in their order. */
    public static List<String> getDenied(Context context, List<String> names) {
        List<String> denied = new ArrayList<>();
        for (String name : names) {
            if (!isPermissionGranted(context, name)) denied.add(name);
        }
        return denied;
    }

    /** The app's settings page; on return the callback hears whether all are granted. */
    public static void startPermissionActivity(Activity activity, List<String> names, OnPermissionPageCallback callback) {
        PermissionFragment.start(activity, new PermissionFragment(null, null, names, callback));
    }

    private static boolean isPermissionGranted(Context context, String name) {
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
