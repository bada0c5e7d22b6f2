package com.dalvoza.itbgp.ui;

import com.hjq.permissions.d_2;
import com.hjq.permissions.e_2;

import java.util.List;

/**
 * Passes permission results on to MainActivity.
 */
public final class MainPermissionCallback implements e_2 {
    private final MainActivity activity;

    public MainPermissionCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void a(List<String> list, boolean z) {
        // This result is handed on to d_2.a with this callback, unchanged.
        d_2.a(this, list, z);
    }

    @Override
    public final void b(List list, boolean z) {
        // The second result goes to MainActivity.onDeviceIdPermission.
        activity.onDeviceIdPermission(list, z);
    }
}
