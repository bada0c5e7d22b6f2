/*
 * Shows one row per setting: battery optimization exemption, location, the motion permission
 * (Permission.ACTIVITY_RECOGNITION), and floating window. Each row shows either a clickable setting
 * button or a tip marking it as granted. onCreate binds the views, reads each state once and passes
 * the Boolean to the matching show method, which flips that row's button and tip. Tapping a button
 * starts a call chain on XXPermissions with permission names, a PermissionHelper and an
 * OnPermissionCallback, whose Boolean goes through the same show method. A separate auto-start
 * path opens a dialog that tries a vendor-specific settings screen and falls back to a manual guide
 * dialog.
 */
package com.dalvoza.itbgp.keepLive

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dalvoza.common.log.Logger
import com.dalvoza.itbgp.R
import com.dalvoza.itbgp.keepLive.DeviceVendor
import com.dalvoza.itbgp.keepLive.guide.GuideDialog
import com.dalvoza.itbgp.keepLive.permission.PermissionHelper

class PermissionActivity : FragmentActivity() {

    /**
     * Assigned in initViews; the show methods and click handlers read them, so any access before
     * initViews runs throws UninitializedPropertyAccessException.
     */
    lateinit var tvBatterySetting: TextView
    lateinit var tvBatterySettingTip: TextView
    lateinit var tvServiceSetting: TextView
    lateinit var tvLocationSetting: TextView
    lateinit var tvLocationSettingTip: TextView
    lateinit var ivBack: ImageView
    lateinit var tvWindowSetting: TextView
    lateinit var tvWindowSettingTip: TextView
    lateinit var tvStepSetting: TextView
    lateinit var tvStepSettingTip: TextView

    /**
     * 检测忽略电池优化状态
     */
    private fun checkBatteryOptimization() {
        // Battery optimization exemption only exists from API 23, so older devices show the row as
        // already done; from 23 on, the Boolean from XXPermissions.isGranted decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            showBatteryState(true)
        else
            showBatteryState(XXPermissions.isGranted(this, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"))
    }

    /**
     * 检测定位权限状态
     */
    private fun requestLocationPermissions() {
        // All three location names, background included, go into one isGranted call, and its single
        // Boolean drives the row, so foreground-only access has no separate state.
        val isGrantedAll = XXPermissions.isGranted(this, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION")
        showLocationState(isGrantedAll)
    }

    /**
     * 检测步数权限状态
     */
    private fun requestStepPermission() {
        // The permission name comes from Permission.ACTIVITY_RECOGNITION; here the result is only
        // displayed, and nothing is asked of the user.
        val isGrantedAll = XXPermissions.isGranted(this, Permission.ACTIVITY_RECOGNITION)
        showStepState(isGrantedAll)
    }

    /**
     * 检测浮窗权限状态
     */
    private fun requestWindowPermission(){
        // The Boolean for SYSTEM_ALERT_WINDOW picks between the window row's button and its tip.
        val isGrantedAll = XXPermissions.isGranted(this, "android.permission.SYSTEM_ALERT_WINDOW")
        showWindowState(isGrantedAll)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because findViewById looks up views inside it.
        setContentView(R.layout.activity_permission)
        applyStatusBarStyle(true, true, R.color.white)
        // initViews must run before the four checks below, since they call show methods that touch
        // the lateinit views.
        initViews()
        requestLocationPermissions()
        checkBatteryOptimization()
        requestStepPermission()
        requestWindowPermission()
    }

    private fun initViews() {
        val serviceLayout = findViewById<RelativeLayout>(R.id.ll_auto)
        // On MIUI the whole auto-start row is hidden, and the battery button below takes a
        // MIUI-only route instead.
        if (DeviceVendor.isMiui()) {
            serviceLayout.setGone()
        }
        tvBatterySetting = findViewById(R.id.tv_battery_setting)
        tvBatterySettingTip = findViewById(R.id.tv_battery_setting_tip)
        tvServiceSetting = findViewById(R.id.tv_service_setting)
        tvLocationSetting = findViewById(R.id.tv_location_setting)
        tvLocationSettingTip = findViewById(R.id.tv_location_setting_tip)
        tvWindowSetting = findViewById(R.id.tv_window_setting)
        tvWindowSettingTip = findViewById(R.id.tv_window_setting_tip)
        tvStepSetting = findViewById(R.id.tv_step_setting)
        tvStepSettingTip = findViewById(R.id.tv_step_setting_tip)
        ivBack = findViewById(R.id.iv_back)

        // Opens GuideDialog with the tag "permission"; nothing here updates any row afterwards.
        tvServiceSetting.setOnClickDelay {
            GuideDialog().showSafely(this, "permission")
        }

        tvBatterySetting.setOnClickDelay {
            if (DeviceVendor.isMiui()) {
                // On MIUI the powerkeeper hidden-apps screen is opened directly with this
                // package's name and label; no callback follows, so the battery row keeps the
                // state read in onCreate.
                val intent = Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY")
                intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                intent.putExtra("package_name", packageName)
                intent.putExtra("package_label", resources.getString(R.string.app_name))
                startActivity(intent)
            } else {
                // On other vendors the chain on XXPermissions receives the battery permission name,
                // a PermissionHelper and an OnPermissionCallback; its Boolean allGranted is logged
                // and passed to showBatteryState, refreshing the row.
                XXPermissions.with(this)
                    .permission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    .interceptor(PermissionHelper())
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String?>?, allGranted: Boolean) {
                            Logger.e("获取忽略电池优化权限$allGranted")
                            showBatteryState(allGranted)
                        }
                    })
            }
        }

        //定位权限设置
        tvLocationSetting.setOnClickDelay {
            // Same chain shape as the battery button, but with three location names; the
            // callback's single Boolean covers all three at once.
            XXPermissions.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                .interceptor(PermissionHelper())
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String?>?, allGranted: Boolean) {
                        Logger.e("获取到定位服务权限！！$allGranted")
                        showLocationState(allGranted)
                    }
                })
        }

        //步数权限
        tvStepSetting.setOnClickDelay {
            // Permission.ACTIVITY_RECOGNITION goes through the same chain, and the callback result
            // refreshes the step row.
            XXPermissions.with(this)
                .permission(Permission.ACTIVITY_RECOGNITION)
                .interceptor(PermissionHelper())
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String?>?, allGranted: Boolean) {
                        Logger.e("运动步数权限$allGranted")
                        showStepState(allGranted)
                    }
                })
        }
        //浮窗权限设置
        tvWindowSetting.setOnClickDelay {
            // Floating-window access follows the same chain, and its callback result flips the
            // window row.
            XXPermissions.with(this)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .interceptor(PermissionHelper())
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String?>?, allGranted: Boolean) {
                        Logger.e("悬浮窗权限开启状态$allGranted")
                        showWindowState(allGranted)
                    }
                })
        }

        // Closing the activity is the only action of the back icon.
        ivBack.setOnClickDelay { finish() }
    }

    /**
     * Takes a View in the shape of a click handler, but only forwards this activity to
     * showBgServiceDialog.
     */
    fun openBgService(view: View) {
        showBgServiceDialog(this)
    }

    /**
     * Styles this window's status bar; with fullscreen true, as onCreate passes, the bar becomes
     * transparent and statusBarColorRes is never read, so the white passed in is not applied.
     */
    private fun applyStatusBarStyle(fullscreen: Boolean, lightStatusBar: Boolean, statusBarColorRes: Int) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so the whole styling is skipped below that
        // and the theme's status bar stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView

            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // 设置系统 UI 的可见性
            var systemUiVisibility = (if (fullscreen) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else 0) or
                    (if (lightStatusBar) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
            // With onCreate's arguments (true, true), both flags are OR-ed together: content is
            // laid out under the status bar, and its icons are drawn dark for a light background.
            decorView.systemUiVisibility = systemUiVisibility

            // 设置状态栏颜色
            window.statusBarColor = if (!fullscreen) ContextCompat.getColor(
                this,
                statusBarColorRes
            ) else Color.TRANSPARENT
        }
    }


    /**
     * When granted, the tip is shown and the button gone; otherwise the reverse, so exactly one of
     * the pair is visible.
     */
    private fun showLocationState(isOpen: Boolean) {
        if (isOpen) {
            tvLocationSettingTip.setVisible()
            tvLocationSetting.setGone()
        } else {
            tvLocationSettingTip.setGone()
            tvLocationSetting.setVisible()
        }
    }

    /**
     * Same toggle for the step row: true hides the button and shows the tip.
     */
    private fun showStepState(isOpen: Boolean) {
        if (isOpen) {
            tvStepSetting.setGone()
            tvStepSettingTip.setVisible()
        } else {
            tvStepSetting.setVisible()
            tvStepSettingTip.setGone()
        }
    }

    /**
     * Same toggle for the floating-window row.
     */
    private fun showWindowState(isOpen: Boolean) {
        if (isOpen) {
            tvWindowSetting.setGone()
            tvWindowSettingTip.setVisible()
        } else {
            tvWindowSetting.setVisible()
            tvWindowSettingTip.setGone()
        }
    }

    /**
     * Same toggle for the battery row; onCreate and the battery click callback both land here.
     */
    private fun showBatteryState(isOpen: Boolean) {
        if (isOpen) {
            tvBatterySettingTip.setVisible()
            tvBatterySetting.setGone()
        } else {
            tvBatterySettingTip.setGone()
            tvBatterySetting.setVisible()
        }
    }


    /**
     * 显示传统的手动引导对话框
     */
    fun showManualGuideDialog(context: Context) {
        // The OK button only dismisses the dialog; its listener is wrapped by
        // ConfirmDialogListener.create, whose nullable result is why later calls use ?.
        val listener = ConfirmDialogListener.create(
            DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() }
        )
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.permission_dialog_title)
            .setPositiveButton(R.string.dialog_ok, listener)
        // The first vendor check that matches picks the text, and unrecognised vendors get the
        // generic permission_guide.
        val message = if (DeviceVendor.isMiui()) R.string.permission_miui
        else if (DeviceVendor.isVivo()) R.string.permission_vivo
        else if (DeviceVendor.isHuawei()) R.string.permission_huawei
        else if (DeviceVendor.isSamsung()) R.string.permission_samsung
        else if (DeviceVendor.isOppo()) R.string.permission_oppo
        else if (DeviceVendor.isSmartisan()) R.string.permission_smartisan
        else if (DeviceVendor.isMeizu()) R.string.permission_meizu
        else if (DeviceVendor.isStock()) R.string.permission_stock
        else R.string.permission_guide
        builder.setMessage(message)
        // Touches outside do not close this dialog, and clearDelegateOnDetach receives the dialog
        // before it is shown.
        builder.create().apply {
            setCanceledOnTouchOutside(false)
            listener?.clearDelegateOnDetach(this)
        }.show()
    }

    /**
     * 尝试直接打开后台启动设置
     * @return true-成功打开了设置页面，false-失败
     */
    fun openAutoStartSettings(context: Context): Boolean {
        // Builds one intent for the detected vendor and starts it; it returns true only when
        // startActivity was reached without throwing.
        val intent = Intent()
        // NEW_TASK lets a caller that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // The first matching branch wins. MIUI, stock and Letv set an action and yield no
            // component, while the other vendors yield a ComponentName from AutoStartComponents; a
            // Vivo device, for example, gets an intent aimed at vivoComponent().
            val vendorComponent = when {
                DeviceVendor.isMiui() -> {
                    intent.action = "miui.intent.action.OP_AUTO_START"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    null  // MIUI使用动作，不设置ComponentName
                }

                DeviceVendor.isVivo() -> {
                    AutoStartComponents.vivoComponent()
                }

                DeviceVendor.isHuawei() -> {
                    AutoStartComponents.huaweiComponent()
                }

                DeviceVendor.isSamsung() -> {
                    AutoStartComponents.samsungComponent()
                }

                DeviceVendor.isOppo() -> {
                    AutoStartComponents.oppoComponent()
                }

                DeviceVendor.isSmartisan() -> {
                    AutoStartComponents.smartisanComponent()
                }

                DeviceVendor.isMeizu() -> {
                    AutoStartComponents.meizuComponent()
                }

                DeviceVendor.isEssential() -> {
                    AutoStartComponents.essentialComponent()
                }

                // Stock devices get the top-level Settings screen.
                DeviceVendor.isStock() -> {
                    intent.action =
                        Settings.ACTION_SETTINGS  // Use ACTION_SETTINGS for stock Android
                    null
                }

                DeviceVendor.isLetv() -> {
                    intent.action = "com.letv.android.permissionautoboot"
                    null
                }

                else -> null
            }

            // An unknown vendor leaves both component and action null, so nothing starts;
            // otherwise component is assigned even when null, which leaves action-only intents
            // resolved by their action.
            if (vendorComponent != null || intent.action != null) {
                intent.component = vendorComponent
                context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {

        }
        // Reached for unknown vendors and whenever anything above throws, for example when no
        // activity matches the intent; showBgServiceDialog treats this as the cue for the manual
        // guide.
        return false
    }

    /**
     * 显示打开后台启动权限对话框
     */
    fun showBgServiceDialog(context: Context) {
        // Stock is checked first, then Vivo and Samsung, and every other vendor shares
        // permission_auto.
        val message = if (DeviceVendor.isStock()) R.string.permission_stock
        else if (DeviceVendor.isVivo()) R.string.permission_auto_vivo
        else if (DeviceVendor.isSamsung()) R.string.permission_samsung
        else R.string.permission_auto

        // The click dismisses the dialog first, then tries the vendor screen; only a false return
        // falls back to showManualGuideDialog, which is built on this activity rather than on the
        // passed context.
        val listener = ConfirmDialogListener.create(object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                if (!openAutoStartSettings(context)) {
                    //说明打开自启动页面失败，显示手动操作指导
                    showManualGuideDialog(this@PermissionActivity)
                }
            }
        })
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_setting, listener)

        // As in showManualGuideDialog, clearDelegateOnDetach receives the dialog before show, but
        // this dialog keeps the default and can be closed by an outside touch.
        builder.create().apply {
            listener?.clearDelegateOnDetach(this)
        }.show()
    }

}
