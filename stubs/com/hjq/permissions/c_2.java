/*
 * Stand-in for XXPermissions' IPermissionInterceptor (obfuscated c_2): launches a request and hears
 * its outcome before the callback does.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface c_2 {
    /** launchPermissionRequest; b_2.a is the default launch. */
    void a(Activity activity, e_2 callback, List<String> permissions);

    /** deniedPermissions: never is true when Android will not ask again. */
    void a(Activity activity, List<String> all, List<String> denied, boolean never, e_2 callback);

    /** grantedPermissions: allGranted is true when every requested permission is granted. */
    void b(Activity activity, List<String> all, List<String> granted, boolean allGranted, e_2 callback);
}
