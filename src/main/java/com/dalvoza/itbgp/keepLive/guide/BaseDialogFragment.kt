/*
 * Gives dialog fragments a shared setup: subclasses supply a layout and bind views in initViews,
 * while this base class applies a no-title style and sizes the window. onCreate sets the style and
 * caches the host activity. onCreateView inflates mRootView before calling initViews.
 * onActivityCreated then resizes and positions the window relative to the screen.
 */
package com.dalvoza.itbgp.keepLive.guide

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * @Description  --> 基类弹窗
 */
abstract class BaseDialogFragment : DialogFragment() {
    protected lateinit var mRootView: View
    protected lateinit var mContext: FragmentActivity
    // 弹窗样式资源
    private val theme = 2131820776
    private var gravity: Int = Gravity.CENTER
    private var dismissListener: (() -> Unit)? = null

    /**
     * Shows the dialog only while the host activity is neither finishing nor destroyed; otherwise
     * the call does nothing.
     */
    fun showSafely(activity: FragmentActivity, tag: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            show(activity.supportFragmentManager, tag)
        }
    }

    // 提供default实现
    protected open fun getDialogTheme() = theme
    open fun getGravity() = gravity
    abstract fun getLayoutResId(): Int
    abstract fun initViews()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every step uses safe calls, so if there is no dialog or window the sizing is skipped
        // silently.
        val params = dialog?.window?.attributes
        val width = requireActivity().windowManager.defaultDisplay.width
        val height = requireActivity().windowManager.defaultDisplay.height

        // Example: on a 1080x2340 display the dialog becomes 864 wide and 1170 tall, with
        // fractions truncated by toInt.
        params?.width = (width * 0.80).toInt() // 调整这里的比例
        params?.height = (height * 0.5).toInt() // 调整这里的比例
        params?.gravity = getGravity()
        dialog?.window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, getDialogTheme()) // 直接设置THEME
        // The cast requires the dialog to be hosted by a FragmentActivity.
        mContext = activity as FragmentActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE) // 去除标题

        // mRootView must be assigned before initViews, because subclasses look up their views
        // through it.
        mRootView = inflater.inflate(getLayoutResId(), container, false)
        initViews()
        return mRootView
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 对话框关闭时执行回调
        dismissListener?.invoke()
    }
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        // Ties outside-touch cancelling to the same flag; if the dialog does not exist yet, only
        // the base flag is set.
        dialog?.setCanceledOnTouchOutside(cancelable) // 点击外部是否可以取消
    }
}
