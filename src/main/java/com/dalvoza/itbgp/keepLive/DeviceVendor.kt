/*
 * Tells the phone's maker from Build, for the keep-alive screen: which auto-start settings screen
 * and which set of guide pages (GuideDialog) fit the device.
 */
package com.dalvoza.itbgp.keepLive

import android.os.Build

object DeviceVendor {
    private fun maker(vararg names: String): Boolean {
        val maker = Build.MANUFACTURER.orEmpty().lowercase()
        val brand = Build.BRAND.orEmpty().lowercase()
        return names.any { it == maker || it == brand }
    }

    fun isMiui() = maker("xiaomi", "redmi")
    fun isVivo() = maker("vivo", "iqoo")
    fun isHuawei() = maker("huawei", "honor")
    fun isSamsung() = maker("samsung")
    fun isOppo() = maker("oppo", "realme", "oneplus")
    fun isSmartisan() = maker("smartisan")
    fun isMeizu() = maker("meizu")
    fun isEssential() = maker("essential")
    fun isStock() = maker("google")
    fun isLetv() = maker("letv", "leeco")

    // Guide page sets, one per settings layout: stock Android has the default set
    fun isDefault() = isStock()

    // Huawei/Honor hide the switches behind "manage manually"
    fun hideMore() = isHuawei()

    // ColorOS (OPPO, realme, OnePlus) takes the longest path
    fun supportBetterPage() = isOppo()

    // vivo/iQOO: the background power-use button
    fun supportBgkButton() = isVivo()

    // Samsung: apps are put to sleep unless never-sleeping
    fun openInNewThread() = isSamsung()
}
