/*
 * View helpers for visibility and throttled clicks. setOnClickDelay shares one ClickThrottle state
 * across all views.
 */
package com.dalvoza.itbgp.keepLive

import android.view.View

//设置control不占用空间
fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

//防止频繁点击
fun View.setOnClickDelay(clickAction: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            //验证是否新的控件点击
            if (this@setOnClickDelay.hashCode() != ClickThrottle.lastViewHash) {
                ClickThrottle.lastViewHash = this@setOnClickDelay.hashCode()
                ClickThrottle.lastClickTime = System.currentTimeMillis()
                clickAction.invoke()
            }
            //验证前一次点击距离现在是否充分超过两秒间隔
            else if (System.currentTimeMillis() - ClickThrottle.lastClickTime > ClickThrottle.minIntervalMillis) {
                ClickThrottle.lastClickTime = System.currentTimeMillis()
                clickAction.invoke()
            }
        }
    })

}
