/*
 * A bottom-anchored dialog whose content slides up and fades in on show, and slides down and fades
 * out before it really closes. Every setContentView variant records the view, and both animations
 * run on that view. dismiss starts the exit animation instead of closing. The animation's end
 * callback posts the real Dialog.dismiss, and m_bAnimating blocks repeat dismiss calls while the
 * exit runs.
 */
package com.dalvoza.itbgp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;

import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.util.DisplayUtils;

public class AnimatedDialog extends Dialog {

    private View contentView;
    /**
     * True only between the start and end of the exit animation; dismiss returns early while it is
     * set.
     */
    private boolean m_bAnimating = false;

    public AnimatedDialog(@NonNull Context context) {
        super(context, R.style.add_dialog);
    }

    @Override
    public void dismiss() {
        if (m_bAnimating)
            return;
        startExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero decor padding lets the content reach the window edges; the window hugs the bottom
        // centre with wrap-content height.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        // Width is the shorter screen side, so the dialog keeps its portrait width in landscape:
        // 1080x1920 and 1920x1080 both give 1080.
        if (screenWidth >= screenHeight) {
            lp.width = screenHeight;
        } else {
            lp.width = screenWidth;
        }

        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and kept as the target for both animations.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void show() {
        // The window is shown before the enter animation starts on its content.
        super.show();
        startEnterAnimation();
        if (null != m_oShowListener) {
            m_oShowListener.onShow();
        }
    }

    private void startEnterAnimation() {
        if (null == contentView)
            return;
        // Starts one full own height below its place and ends in place; fillAfter keeps the final,
        // fully visible state.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.setFillAfter(true);
        contentView.startAnimation(set);
    }

    private void startExitAnimation() {
        if (null == contentView)
            return;
        // Mirror of the enter animation: from in place to one own height lower while fading to
        // transparent, over the same 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(200);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_bAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_bAnimating = false;
                // The real dismissal runs in a later message on the content view, and any
                // exception it throws is swallowed.
                contentView.post(new Runnable() {
                    public void run() {
                        try {
                            superDismiss();
                        } catch (Exception oe) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(set);
    }

    /**
     * Reaches Dialog.dismiss directly; calling dismiss from the posted task would hit the override
     * and start another exit animation.
     */
    private void superDismiss() {
        super.dismiss();
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    /**
     * Called after show when set.
     */
    private ShowListener m_oShowListener;

    public interface ShowListener {
        void onShow();
    }
}
