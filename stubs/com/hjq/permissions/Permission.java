/*
 * Stand-in for XXPermissions' permission names, the one its callers use.
 */
package com.hjq.permissions;

public final class Permission {
    /** the motion (activity recognition) permission */
    public static final String ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION";

    private Permission() {
    }
}
