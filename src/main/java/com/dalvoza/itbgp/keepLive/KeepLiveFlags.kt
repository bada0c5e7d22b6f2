/*
 * The keep-alive screen's flags, kept in the app-wide SharedPrefs like ClockInPrefs: noRemind is set
 * when the user chose not to be reminded of the keep-alive settings again.
 */
package com.dalvoza.itbgp.keepLive

import com.dalvoza.itbgp.ItbgpApplication
import com.dalvoza.itbgp.util.SharedPrefs

class KeepLiveFlags private constructor() {
    var isNoRemind: Boolean
        get() = SharedPrefs.get(ItbgpApplication.getAppContext()).getBoolean("sp_keep_live_no_remind", false)
        set(value) {
            SharedPrefs.get(ItbgpApplication.getAppContext()).putBoolean("sp_keep_live_no_remind", value)
        }

    companion object {
        @JvmField
        val instance = KeepLiveFlags()
    }
}
