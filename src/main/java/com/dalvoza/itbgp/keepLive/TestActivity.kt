/*
 * Walks the user toward letting the app keep running in the background. openBgService shows a
 * dialog whose text depends on DeviceVendor.current. Its confirm button calls
 * tryOpenAutoStartSettings, and the second, instructional dialog appears only if that launches
 * nothing. The private helpers each return the vendor settings activity that
 * tryOpenAutoStartSettings targets. checkBattery separately asks the system to stop
 * battery-optimizing the app. Both dialogs send their clicks through ConfirmDialogListener, which
 * drops the click lambda once the dialog window detaches.
 */
package com.dalvoza.itbgp.keepLive

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.dalvoza.itbgp.R

class TestActivity : Activity() {
    //华为
    private fun huaweiStartupComponent(): ComponentName {
        // Branch order matters here. The isHuaweiMainScreen check wins at any SDK level, and the
        // 26..27 range is tested before the open-ended >=28 and >=23 checks. So API 27 gets
        // StartupAppControlActivity, API 25 and API 30 both get StartupNormalAppListActivity, and
        // anything below 23 gets ProtectActivity.
        return if (DeviceVendor.current.isHuaweiMainScreen()) {
            ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.mainscreen.MainScreenActivity")
        } else if (Build.VERSION.SDK_INT in 26..27) {
            ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
        } else if (Build.VERSION.SDK_INT >= 28) {
            ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } else if (Build.VERSION.SDK_INT >= 23) {
            ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } else {
            ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity")
        }
    }




    //一加
    private fun oneplusChainLaunchComponent(): ComponentName {
        return ComponentName(
            "com.oneplus.security",
            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
        )
    }

    //OPPO
    private fun coloredStartupComponent(): ComponentName {
        return ComponentName(
            "com.coloros.safecenter",
            "com.coloros.safecenter.startupapp.StartupAppListActivity"
        )
    }

    //三星
    private fun samsungDashboardComponent(): ComponentName {
        return ComponentName(
            "com.samsung.android.sm_cn",
            "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity"
        )
    }

    //IQOO
    private fun iqooSoftwareManagerComponent(): ComponentName? {
        // From API 23 on, the name comes from unflattenFromString, which expands the leading dot
        // against the package. That call returns null for a string it cannot parse, which is why
        // the return type is nullable.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity")
        } else {
            ComponentName(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity"
            )
        }
    }

    //魅族
    private fun meizuPermissionComponent(): ComponentName? {
        // Uses the same shorthand form. A null result leaves tryOpenAutoStartSettings with no
        // target, so it returns false.
        return ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity")
    }

    //酷派
    private fun yulongAutoRunComponent(): ComponentName {
        return ComponentName(
            "com.yulong.android.coolsafe",
            "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
        )
    }

    fun showBatteryOptimizeDialog(context: Context) {
        // The vendor predicates are tested in order and the first match wins, so a device where
        // isGenericSettings is true gets auto_start_generic even if another predicate would also
        // match.
        val messageResId = if (DeviceVendor.current.isGenericSettings()) R.string.auto_start_generic
        else if (DeviceVendor.current.isSamsung()) R.string.battery_opt_msg_samsung
        else if (DeviceVendor.current.isMiui()) R.string.auto_start_xiaomi
        else R.string.battery_opt_msg_generic
        val listener = ConfirmDialogListener.create(DialogInterface.OnClickListener { dialogInterface: DialogInterface?, _: Int ->
            dialogInterface?.dismiss()
            // 无法直接打开自启动设置时，改为提示用户手动开启
            if (!tryOpenAutoStartSettings(context)) {
                showAutoStartDialog(this)
            }
        })
        val dialog = AlertDialog.Builder(context)
            .setMessage(messageResId)
            .setPositiveButton(R.string.ignore_battery_optimization_lite, listener)
            .create()
        // Outside taps no longer cancel the dialog, so the positive button is the only way into
        // the settings launch.
        dialog.setCanceledOnTouchOutside(false)
        // Registered before show() so the detach hook is in place for the dialog's whole life; the
        // ?. skips it if create returns null.
        listener?.clearDelegateOnDetach(dialog)
        dialog.show()
    }

    fun showAutoStartDialog(context: Context) {
        // Same first-match chain as the battery dialog, but with a longer list. isMiuiNew is
        // tested before isMiui so its text takes priority. A device matching no predicate gets
        // auto_start_generic_lite, and the only button just dismisses.
        val messageResId =
            if (DeviceVendor.current.isMiuiNew()) R.string.auto_start_xiaomi_new
            else if (DeviceVendor.current.isSamsung()) R.string.auto_start_samsung
            else if (DeviceVendor.current.isOnePlus()) R.string.auto_start_oneplus
            else if (DeviceVendor.current.isMiui()) R.string.auto_start_xiaomi
            else if (DeviceVendor.current.isIqoo()) R.string.auto_start_iqoo
            else if (DeviceVendor.current.isMeizu()) R.string.auto_start_meizu
            else if (DeviceVendor.current.isColorOs()) R.string.auto_start_color_os
            else if (DeviceVendor.current.isGenericSettings()) R.string.auto_start_generic
            else R.string.auto_start_generic_lite
        val listener = ConfirmDialogListener.create(DialogInterface.OnClickListener { di: DialogInterface?, _: Int ->
            di?.dismiss()
        })
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.prompt)
            .setMessage(messageResId)
            .setPositiveButton(R.string.allow, listener)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        listener?.clearDelegateOnDetach(dialog)
        dialog.show()
    }

    /**
     * Returns true only when startActivity was reached without throwing. It returns false when no
     * branch set a target, or when the launch threw, for example ActivityNotFoundException on a
     * device lacking that activity. The battery dialog then falls back to showAutoStartDialog.
     */
    fun tryOpenAutoStartSettings(context: Context): Boolean {
        val intent = Intent()
        // NEW_TASK lets startActivity work even when the context passed in is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            var componentName: ComponentName? = null
            if (DeviceVendor.current.isMiuiNew()) { //MIUI需要添加特殊Category
                // This branch sets only an action plus the DEFAULT category and no component, so
                // the system resolves the target by intent filter.
                intent.action = "miui.intent.action.OP_AUTO_START"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
            } else if (DeviceVendor.current.isSamsung()) {
                componentName = samsungDashboardComponent()
            } else if (DeviceVendor.current.isOnePlus()) {
                componentName = oneplusChainLaunchComponent()
            } else if (DeviceVendor.current.isMiui()) {
                componentName = huaweiStartupComponent()
            } else if (DeviceVendor.current.isIqoo()) {
                componentName = iqooSoftwareManagerComponent()
            } else if (DeviceVendor.current.isMeizu()) {
                componentName = meizuPermissionComponent()
            } else if (DeviceVendor.current.isColorOs()) {
                componentName = coloredStartupComponent()
            } else if (DeviceVendor.current.isYulong()) {
                componentName = yulongAutoRunComponent()
            } else if (DeviceVendor.current.isGenericSettings()) {
                intent.action = Settings.ACTION_SETTINGS
            } else if (DeviceVendor.current.isLetv()) {
                intent.action = "com.letv.android.permissionautoboot"
            }
            // Each branch sets at most one of component or action; with neither set, nothing is
            // launched. Assigning a null component leaves an action-only intent implicit.
            if (componentName != null || intent.action != null) {
                intent.component = componentName
                context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }


    fun checkBattery(view: View) {
        // The system request screen opens only while the app is still being optimized; otherwise a
        // status string goes to ToastUtils.showShort.
        if (BatteryOptimizeHelper.isBatteryOptimizeIgnored(this)) {
            ToastUtils.showShort("已经打开忽略电池优化")
        } else {
            startActivity(BatteryOptimizeHelper.createIgnoreBatteryIntent())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
    }
    fun openBgService(view: View) {
        showBatteryOptimizeDialog(this)
    }


}
