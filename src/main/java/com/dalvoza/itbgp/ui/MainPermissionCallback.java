/*
 * Forwards a granted permission result to MainActivity.onDeviceIdPermission with the list and
 * all-granted flag as received; denials get only the interface's default handling.
 */
package com.dalvoza.itbgp.ui;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class MainPermissionCallback implements OnPermissionCallback {
    private final MainActivity activity;

    public MainPermissionCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        // This result is handed on to the default onDenied, unchanged.
        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
    }

    @Override
    public final void onGranted(List<String> permissions, boolean allGranted) {
        activity.onDeviceIdPermission(permissions, allGranted);
    }
}
