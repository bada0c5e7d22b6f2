/*
 * Wraps a dialog click listener so the wrapped lambda, which may capture a context, can be
 * released. onClick forwards to the delegate while it is set. clearDelegateOnDetach hooks the
 * dialog's decor view: when the window detaches, the hook removes itself and nulls the delegate.
 */
package com.dalvoza.itbgp.keepLive

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewTreeObserver

open class ConfirmDialogListener(private var delegate: DialogInterface.OnClickListener?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        delegate?.onClick(dialog, which)
    }

    // 窗口解除绑定后释放委托，避免持有外部引用
    fun clearDelegateOnDetach(dialog: AlertDialog) {
        // If the window or decor view is null, nothing is registered and the delegate stays set.
        dialog.window?.let { window ->
            val decorView = window.decorView ?: return
            decorView.viewTreeObserver?.addOnWindowAttachListener(object :
                ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                }

                override fun onWindowDetached() {
                    dialog.window?.let { w ->
                        w.decorView?.let { dv ->
                            dv.viewTreeObserver?.removeOnWindowAttachListener(this)
                        }
                    }
                    // From here on, clicks still reach onClick but do nothing, because delegate is
                    // null.
                    delegate = null
                }
            })
        }
    }

    companion object {
        /**
         * Always returns a new instance despite the nullable type, so callers' ?. checks never
         * skip.
         */
        fun create(listener: DialogInterface.OnClickListener?): ConfirmDialogListener? {
            return ConfirmDialogListener(
                listener
            )
        }
    }
}
