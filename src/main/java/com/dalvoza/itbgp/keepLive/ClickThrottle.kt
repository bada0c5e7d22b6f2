/*
 * Global throttle state for setOnClickDelay: last view hash, last click time and a 2000 ms window.
 */
package com.dalvoza.itbgp.keepLive

/**
 * 点击节流：防止用户频繁快速点击屏幕
 */
object ClickThrottle {
    var lastViewHash = 0
    var lastClickTime: Long = 0
    val minIntervalMillis: Long = 2 * 1000


}
