/*
 * Click handler for the rationale dialog's allow button: it closes the dialog and opens the system
 * permission page for the denied permissions. Its fields go on to PermissionResultCallback, which
 * reads them directly.
 */
package com.dalvoza.itbgp.keepLive.permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限说明弹窗确认按钮的监听
 */
class RationaleDialogListener implements DialogInterface.OnClickListener {
    final PermissionHelper helper;
    final Activity activity;
    /**
     * The denied subset to request again; allPermissions keeps the full original list for the
     * recheck after the page returns.
     */
    final List permissionsToRequest;
    final OnPermissionCallback  callback;
    final List allPermissions;

    RationaleDialogListener(PermissionHelper helper, Activity activity, List permissionsToRequest, OnPermissionCallback callback, List allPermissions) {
        this.helper = helper;
        this.activity = activity;
        this.permissionsToRequest = permissionsToRequest;
        this.callback = callback;
        this.allPermissions = allPermissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        XXPermissions.startPermissionActivity(this.activity, this.permissionsToRequest, new PermissionResultCallback(this));
    }

}
