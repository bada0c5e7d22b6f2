/*
 * Stand-in for the body of XXPermissions' default OnPermissionCallback.onDenied (obfuscated d_2),
 * which callers call from their own onDenied: it does nothing.
 */
package com.hjq.permissions;

import java.util.List;

public final class d_2 {
    private d_2() {
    }

    public static void a(e_2 callback, List<String> permissions, boolean never) {
    }
}
