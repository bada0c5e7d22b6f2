/*
 * Stand-in for XXPermissions' OnPermissionPageCallback: heard when the user comes back from the
 * app's settings page.
 */
package com.hjq.permissions;

public interface OnPermissionPageCallback {
    /** Every permission is now granted. */
    void onGranted();

    /** Some are still denied. */
    void onDenied();
}
