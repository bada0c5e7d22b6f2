package com.dalvoza.itbgp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalvoza.itbgp.R;
import com.zyyoona7.popup.BasePopup;

public class CameraControlPop extends BasePopup<CameraControlPop> {

    private RadioButton zoomBtn;
    private View leftBtn;
    private View rightBtn;
    private View upBtn;
    private View downBtn;
    private View leftUpBtn;
    private View leftDownBtn;
    private View rightUpBtn;
    private View rightDownBtn;
    private View plusBtn;
    private View subBtn;
    private View stopBtn;
    private View[] btnViews;

    private Context mContext;
    private OnCommendListener mOnCommendListener;
    private String mCommend;
    private View backImg;

    public static CameraControlPop create(Context context, OnCommendListener onCommendListener) {
        return new CameraControlPop(context, onCommendListener);
    }

    protected CameraControlPop(Context context, OnCommendListener onCommendListener) {
        mContext = context;
        mOnCommendListener = onCommendListener;
        setContext(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.popup_camera_control, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setDimValue(0f);//不需要背景变暗
    }

    @Override
    protected void initViews(View popView, CameraControlPop cameraControlPop) {
        zoomBtn = popView.findViewById(R.id.zoomRb);
        leftBtn = popView.findViewById(R.id.leftBtn);
        rightBtn = popView.findViewById(R.id.rightBtn);
        upBtn = popView.findViewById(R.id.upBtn);
        downBtn = popView.findViewById(R.id.downBtn);
        leftUpBtn = popView.findViewById(R.id.leftUpBtn);
        leftDownBtn = popView.findViewById(R.id.leftDownBtn);
        rightUpBtn = popView.findViewById(R.id.rightUpBtn);
        rightDownBtn = popView.findViewById(R.id.rightDownBtn);
        plusBtn = popView.findViewById(R.id.plusBtn);
        subBtn = popView.findViewById(R.id.subBtn);
        stopBtn = popView.findViewById(R.id.stopBtn);
        backImg = popView.findViewById(R.id.backImg);
        // Holds only the eight direction buttons, so resetBtnStatus greys these and leaves the
        // zoom, stop and back views alone.
        btnViews = new View[]{leftBtn, leftUpBtn, leftDownBtn, rightBtn, rightDownBtn, rightUpBtn, upBtn, downBtn};

        bindEvent();
    }

    private void bindEvent() {
        //指令下发
        leftBtn.setOnClickListener(new OnControlListener("LEFT"));
        rightBtn.setOnClickListener(new OnControlListener("RIGHT"));
        upBtn.setOnClickListener(new OnControlListener("UP"));
        downBtn.setOnClickListener(new OnControlListener("DOWN"));
        leftUpBtn.setOnClickListener(new OnControlListener("LEFT_UP"));
        leftDownBtn.setOnClickListener(new OnControlListener("LEFT_DOWN"));
        rightUpBtn.setOnClickListener(new OnControlListener("RIGHT_UP"));
        rightDownBtn.setOnClickListener(new OnControlListener("RIGHT_DOWN"));

        //放大
        plusBtn.setOnClickListener(v -> {
            if (mOnCommendListener != null) {
                // Whether zoomRb is checked decides between the zoom and iris commands. mCommend
                // keeps it, so a later stop ends this command.
                mCommend = zoomBtn.isChecked() ? "ZOOM_IN" : "IRIS_ENLARGE";
                mOnCommendListener.onCommend(mCommend, true);
                resetBtnStatus();
            }
        });

        //缩小
        subBtn.setOnClickListener(v -> {
            if (mOnCommendListener != null) {
                mCommend = zoomBtn.isChecked() ? "ZOOM_OUT" : "IRIS_REDUCE";
                mOnCommendListener.onCommend(mCommend, true);
                resetBtnStatus();
            }
        });

        //指令停止
        stopBtn.setOnClickListener(v -> {
            if (mOnCommendListener != null) {
                // Sends the last command with active=false to stop it. Before any command has been
                // pressed, mCommend is null and null is passed on.
                mOnCommendListener.onCommend(mCommend, false);
                resetBtnStatus();
            }
        });

        // Dismissing the popup, including by an outside touch, sends the same stop as the stop
        // button so that no movement is left running.
        setOnDismissListener(() -> {
            if (mOnCommendListener != null) {
                mOnCommendListener.onCommend(mCommend, false);
                resetBtnStatus();
            }
        });

        backImg.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void resetBtnStatus() {
        if (btnViews != null) {
            for (View view : btnViews) {
                if (view != null) {
                    view.setBackgroundResource(R.drawable.rect_grey);
                }
            }
        }
    }


    /**
     * Highlights the button for one of the eight direction commands. Empty or unknown commands
     * leave every button grey.
     */
    private void setBtnStatus(String commed) {
        View view = null;
        if (TextUtils.isEmpty(commed)) {
            return;
        }
        switch (commed) {
            case "LEFT":
                view = leftBtn;
                break;
            case "RIGHT":
                view = rightBtn;
                break;
            case "UP":
                view = upBtn;
                break;
            case "DOWN":
                view = downBtn;
                break;
            case "LEFT_UP":
                view = leftUpBtn;
                break;
            case "LEFT_DOWN":
                view = leftDownBtn;
                break;
            case "RIGHT_UP":
                view = rightUpBtn;
                break;
            case "RIGHT_DOWN":
                view = rightDownBtn;
                break;
            default:
                break;
        }

        if (view != null) {
            view.setBackgroundResource(R.drawable.rect_blue);
        }
    }

    /**
     * Each direction button gets its own instance carrying a fixed command. The active flag is
     * true unless the two-argument constructor is used.
     */
    private class OnControlListener implements View.OnClickListener {

        private String commend;
        private boolean isActive = true;

        public OnControlListener(String commend) {
            this.commend = commend;
        }

        public OnControlListener(String commend, boolean isActive) {
            this.commend = commend;
            this.isActive = isActive;
        }

        @Override
        public void onClick(View v) {
            if (mOnCommendListener != null) {
                // Stored before anything is sent so that stop and dismiss can later end this same
                // command.
                mCommend = commend;
                // Greys all buttons first so that only the newly pressed direction stays
                // highlighted.
                resetBtnStatus();
                setBtnStatus(mCommend);
                mOnCommendListener.onCommend(commend, isActive);
            }
        }
    }


    /**
     * Called with the command name and active=true to start it, or with the last command and
     * active=false to stop it.
     */
    public interface OnCommendListener {
        void onCommend(String commend, boolean active);
    }
}
