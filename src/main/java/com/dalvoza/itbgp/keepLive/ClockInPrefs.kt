/*
 * Reads and writes one boolean flag in the app-wide SharedPrefs under a single key; it reads as
 * false until set.
 */
package com.dalvoza.itbgp.keepLive

import com.dalvoza.itbgp.ItbgpApplication
import com.dalvoza.itbgp.util.SharedPrefs

object ClockInPrefs {
    /**
     * 是否已经获取打卡权限，默认没有
     */
    fun isClockInPermitted() =
        SharedPrefs.get(ItbgpApplication.getAppContext())
            .getBoolean("sp_clock_in_perssion", false)

    /**
     * Returns the SharedPrefs that putBoolean returns, so calls can be chained.
     */
    fun setClockInPermitted(permitted: Boolean): SharedPrefs {
        return SharedPrefs.get(ItbgpApplication.getAppContext())
            .putBoolean("sp_clock_in_perssion", permitted)
    }


}
