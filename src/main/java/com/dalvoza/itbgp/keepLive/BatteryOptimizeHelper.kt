/*
 * Reports whether the app is exempt from battery optimization and builds the intent that asks the
 * user to grant that exemption.
 */
package com.dalvoza.itbgp.keepLive

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.dalvoza.itbgp.ItbgpApplication

object BatteryOptimizeHelper {
    fun isBatteryOptimizeIgnored(context: Context): Boolean {
        val manager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else manager?.isIgnoringBatteryOptimizations(context.packageName) ?: false
    }

    fun createIgnoreBatteryIntent(): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:" + ItbgpApplication.instance.packageName)
        return intent
    }

}
