/*
 * Stand-in for XXPermissions' OnPermissionCallback.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** By default nothing; callers call it from their own onDenied. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }

    /** allGranted is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean allGranted);
}
