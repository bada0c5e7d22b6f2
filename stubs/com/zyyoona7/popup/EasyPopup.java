/*
 * Stand-in for zyyoona7's EasyPopup (not served): a builder over Android's PopupWindow with a
 * content layout, size, outside-touch dismissal, and showing relative to an anchor view by a
 * vertical and a horizontal gravity (YGravity, XGravity). Only the members the app calls.
 */
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final PopupWindow popupWindow = new PopupWindow();
    private View contentView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable = true;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    /** true: the popup takes focus and a touch outside it dismisses it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup setHeight(int height) {
        this.height = height;
        return this;
    }

    public EasyPopup apply() {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /** Shows the popup at the anchor placed by yGravity (YGravity) and xGravity (XGravity), moved by x, y. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = width > 0 ? width : contentView.getMeasuredWidth();
        int h = height > 0 ? height : contentView.getMeasuredHeight();
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        // showAsDropDown places the popup's top-left at the anchor's bottom-left, offset by these.
        int yOff;
        switch (yGravity) {
            case YGravity.ABOVE: yOff = -(ah + h); break;
            case YGravity.ALIGN_TOP: yOff = -ah; break;
            case YGravity.ALIGN_BOTTOM: yOff = -h; break;
            case YGravity.BELOW: yOff = 0; break;
            default: yOff = -(ah + h) / 2; break;
        }
        int xOff;
        switch (xGravity) {
            case XGravity.LEFT: xOff = -w; break;
            case XGravity.RIGHT: xOff = aw; break;
            case XGravity.ALIGN_LEFT: xOff = 0; break;
            case XGravity.ALIGN_RIGHT: xOff = aw - w; break;
            default: xOff = (aw - w) / 2; break;
        }
        popupWindow.showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
