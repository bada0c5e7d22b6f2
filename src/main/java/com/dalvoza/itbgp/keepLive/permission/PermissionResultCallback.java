package com.dalvoza.itbgp.keepLive.permission;

import com.hjq.permissions.f;
import com.hjq.permissions.l;

class PermissionResultCallback implements f {
    final RationaleDialogListener outer;
    PermissionResultCallback(RationaleDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void a() {
        if (this.outer.callback != null) {
            // The callback gets allPermissions with the flag set to true.
            this.outer.callback.b(this.outer.allPermissions, true);
        }
    }

    @Override
    public void b() {
        // 二次检查 - 权限是否全部获取了
        this.outer.helper.showRationaleDialog(this.outer.activity, this.outer.allPermissions, l.a(this.outer.activity, this.outer.allPermissions), this.outer.callback);
    }
}
