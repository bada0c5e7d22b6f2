/*
 * Shows a progress dialog with an optional message on a white window, dimmed around it and not
 * closed by touching outside, built on the NormalDialog base. Each setter stores its value in a
 * field and applies it at once only if mNestedDialog already exists; otherwise applySetting
 * applies the stored message, visibility and size. initView must run before any apply method,
 * since they use the views it looks up.
 */
package com.dalvoza.itbgp.widget;

import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.zzq.smartshow.core.Utils;
import com.coder.zzq.smartshow.dialog.NormalDialog;
import com.dalvoza.itbgp.R;

public class ProgressingDialog extends NormalDialog<ProgressingDialog> {

    /**
     * loading布局
     */
    protected LinearLayout mLoadingPartView;

    /**
     * msg view
     */
    protected TextView mMsgView;
    /**
     * msg
     */
    protected CharSequence mMsg = "";

    /**
     * loading view
     */
    private ProgressBar mLoadingProgressBar;

    /**
     * should show msg
     */
    private boolean mWithMsg = true;


    public ProgressingDialog() {
        super();
        mCancelableOnTouchOutside = false;
        mDarkAroundWhenShow = true;
        mWindowBackground = R.drawable.rect_white;
    }


    /**
     * 重新设置dialog大小
     */
    public ProgressingDialog resize() {
        // Does nothing while the nested dialog is null; in that case the size comes from
        // applySetting.
        applySize(mNestedDialog);
        return this;
    }

    /**
     * set message of dialog
     *
     * @param msg The message content
     */
    public ProgressingDialog message(CharSequence msg) {
        mMsg = msg;
        applyMsg(mNestedDialog);
        return this;
    }


    /**
     * 消息内容
     *
     * @param dialog
     */
    protected void applyMsg(AppCompatDialog dialog) {
        if (dialog != null) {
            // mMsgView is set in initView, so this relies on the dialog's views already being
            // looked up whenever dialog is non-null.
            mMsgView.setText(mMsg);
        }
    }


    /**
     * set message of dialog
     *
     * @param msgResId The message content
     */
    public ProgressingDialog message(@StringRes int msgResId) {
        // Resolves the string resource and goes through the CharSequence overload, so both share
        // the store-then-apply behaviour.
        return message(Utils.getStringFromRes(msgResId));
    }

    /**
     * 是否显示消息，默认显示
     *
     * @param withMsg
     */
    public ProgressingDialog withMsg(boolean withMsg) {
        mWithMsg = withMsg;
        applyWithMsg(mNestedDialog);
        return this;
    }


    /**
     * 应用
     *
     * @param dialog
     */
    protected void applyWithMsg(AppCompatDialog dialog) {
        if (dialog != null) {
            // GONE rather than INVISIBLE, so a hidden message takes no space in the layout.
            mMsgView.setVisibility(mWithMsg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * init view
     *
     * @param dialog
     * @param rootView
     */
    @Override
    protected void initView(AppCompatDialog dialog, View rootView) {
        super.initView(dialog, rootView);

        mLoadingPartView = (LinearLayout) (rootView.findViewById(R.id.loadingParentView));
        mMsgView = (TextView) (rootView.findViewById(R.id.msgTv));

        // Caps the message width at the smaller of screen width minus 110dp and 250dp; on a
        // 320dp-wide screen that is 210dp, on wider screens 250dp.
        mMsgView.setMaxWidth(Math.min(Utils.screenWidth() - Utils.dpToPx(110f), Utils.dpToPx(250f)));
        mLoadingProgressBar = (ProgressBar) (rootView.findViewById(R.id.loadingPb));
    }


    @Override
    protected void applySetting(AppCompatDialog dialog) {
        // Base settings first, then this dialog's message, visibility and size, each taken from
        // the stored fields.
        super.applySetting(dialog);

        applyMsg(dialog);

        applyWithMsg(dialog);

        applySize(dialog);
    }


    /**
     * 设置loading view的大小
     *
     * @param dialog
     */
    protected void applySize(AppCompatDialog dialog) {
        if (dialog == null) {
            return;
        }
        // loading view
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mLoadingPartView.getLayoutParams();
        p.width = Utils.dpToPx(580f);
        p.height = Utils.dpToPx(133f);
        mLoadingPartView.setLayoutParams(p);
    }


    @Override
    protected int provideDialogWidth() {
        return (int) Utils.dpToPx(580f);
    }

    @Override
    protected int provideContentLayout() {
        return R.layout.dialog_progressing;
    }


    @Override
    protected int provideDialogStyle() {
        return R.style.smart_show_dialog;
    }

}
