/*
 * Stand-in for XXPermissions' IPermissionInterceptor: launches a request and hears its outcome
 * before the callback does.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    /**
     * The default launch: a headless PermissionFragment asks Android for the permissions and reports
     * back to this interceptor.
     */
    default void launchPermissionRequest(Activity activity, OnPermissionCallback callback, List<String> permissions) {
        PermissionFragment.start(activity, new PermissionFragment(this, callback, permissions, null));
    }

    /** doNotAskAgain is true when Android will not ask again. */
    void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean doNotAskAgain, OnPermissionCallback callback);

    /** allGranted is true when every requested permission is granted. */
    void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean allGranted, OnPermissionCallback callback);
}
