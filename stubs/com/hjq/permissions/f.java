/*
 * Stand-in for XXPermissions' OnPermissionPageCallback (obfuscated f): heard when the user comes back
 * from the app's settings page.
 */
package com.hjq.permissions;

public interface f {
    /** onGranted: every permission is now granted. */
    void a();

    /** onDenied: some are still denied. */
    void b();
}
