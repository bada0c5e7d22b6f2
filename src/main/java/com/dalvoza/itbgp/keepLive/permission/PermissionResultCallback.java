/*
 * Receives the result of the system permission page opened by RationaleDialogListener, reading the
 * activity, callback and permission lists from that listener.
 */
package com.dalvoza.itbgp.keepLive.permission;

import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;

class PermissionResultCallback implements OnPermissionPageCallback {
    final RationaleDialogListener dialogListener;
    PermissionResultCallback(RationaleDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onGranted() {
        // Reports every originally requested permission as granted, with allGranted true.
        if (this.dialogListener.callback != null) {
            this.dialogListener.callback.onGranted(this.dialogListener.allPermissions, true);
        }
    }

    /**
     * Recomputes which of allPermissions are still denied and reopens the dialog for just those,
     * repeating until all are granted or the activity is gone.
     */
    @Override
    public void onDenied() {
        // 二次检查 - 权限是否全部获取了
        this.dialogListener.helper.showRationaleDialog(this.dialogListener.activity, this.dialogListener.allPermissions, XXPermissions.getDenied(this.dialogListener.activity, this.dialogListener.allPermissions), this.dialogListener.callback);
    }
}
