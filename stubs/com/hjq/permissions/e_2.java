/*
 * Stand-in for XXPermissions' OnPermissionCallback (obfuscated e_2).
 */
package com.hjq.permissions;

import java.util.List;

public interface e_2 {
    /** onDenied; by default nothing (d_2.a). */
    default void a(List<String> permissions, boolean never) {
        d_2.a(this, permissions, never);
    }

    /** onGranted: all is true when every requested permission is granted. */
    void b(List<String> permissions, boolean all);
}
