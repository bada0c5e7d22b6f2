/*
 * The vendors' auto-start (background launch) settings screens, for PermissionActivity's auto-start
 * dialog; null where the vendor has none to name.
 */
package com.dalvoza.itbgp.keepLive

import android.content.ComponentName
import android.os.Build

object AutoStartComponents {
    /**
     * unflattenFromString reads "package/.Class", where the leading dot puts the class in that
     * package. It returns null if the string cannot be parsed, hence the nullable return type.
     */
    fun vivoComponent(): ComponentName? = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity")

    /**
     * The screen depends on the SDK level. 26 and 27 get the appcontrol screen; 23 to 25 and 28 or
     * higher get the startupmgr screen; below 23 gets the protect screen. For example, SDK 28
     * falls outside 26..27 and passes >= 23, so it gets startupmgr.
     */
    fun huaweiComponent() = ComponentName("com.huawei.systemmanager",
        if (Build.VERSION.SDK_INT in 26..27) "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
        else if (Build.VERSION.SDK_INT >= 23) "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
        else "com.huawei.systemmanager.optimize.process.ProtectActivity")

    fun samsungComponent() = ComponentName("com.samsung.android.sm_cn",
        "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity")

    fun oppoComponent() = ComponentName("com.coloros.safecenter",
        "com.coloros.safecenter.startupapp.StartupAppListActivity")

    fun smartisanComponent() = ComponentName("com.smartisanos.security",
        "com.smartisanos.security.invokeHistory.InvokeHistoryActivity")

    fun meizuComponent(): ComponentName? = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity")

    fun essentialComponent(): ComponentName? = null
}
