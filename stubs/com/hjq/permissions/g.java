/*
 * Stand-in for XXPermissions' permission names (obfuscated g), the one its callers use.
 */
package com.hjq.permissions;

public final class g {
    private g() {
    }

    public static final class a_2 {
        /** the motion (activity recognition) permission */
        public static final String b = "android.permission.ACTIVITY_RECOGNITION";

        private a_2() {
        }
    }
}
