/*
 * Shows a bottom popup of camera control buttons and turns taps into command strings passed to an
 * OnCommandListener. initViews looks up the views and then calls bindEvent, which attaches all
 * handlers, so the button fields are only usable once the popup content is built. mCommand holds
 * the latest command sent with active=true, and both the stop button and dismissing the popup
 * resend it with active=false. Highlighting is shared state too: a direction tap greys all eight
 * direction buttons and then paints its own blue, while zoom, iris, stop and dismiss only grey
 * them.
 */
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
    /**
     * Only the eight direction buttons, walked by resetBtnStatus; plus, minus and stop have no
     * case in setBtnStatus, so they never turn blue and are left out.
     */
    private View[] btnViews;

    private Context mContext;
    private OnCommandListener mOnCommandListener;
    /**
     * Last command sent with active=true, read by the stop button and the dismiss listener; null
     * until the first command button is pressed.
     */
    private String mCommand;
    private View backImg;

    public static CameraControlPop create(Context context, OnCommandListener onCommandListener) {
        return new CameraControlPop(context, onCommandListener);
    }

    protected CameraControlPop(Context context, OnCommandListener onCommandListener) {
        mContext = context;
        mOnCommandListener = onCommandListener;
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
        // Built after every lookup so the array holds the found views; an id missing from the
        // layout leaves a null entry, which resetBtnStatus skips.
        btnViews = new View[]{leftBtn, leftUpBtn, leftDownBtn, rightBtn, rightDownBtn, rightUpBtn, upBtn, downBtn};

        // Must run after the lookups above, since bindEvent dereferences each button field.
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
            if (mOnCommandListener != null) {
                // Whether zoomRb is checked decides between the zoom and iris commands. mCommand
                // keeps it, so a later stop ends this command.
                mCommand = zoomBtn.isChecked() ? "ZOOM_IN" : "IRIS_ENLARGE";
                mOnCommandListener.onCommand(mCommand, true);
                // Zoom and iris have no button to highlight, so only the grey reset runs here.
                resetBtnStatus();
            }
        });

        //缩小
        subBtn.setOnClickListener(v -> {
            if (mOnCommandListener != null) {
                mCommand = zoomBtn.isChecked() ? "ZOOM_OUT" : "IRIS_REDUCE";
                mOnCommandListener.onCommand(mCommand, true);
                resetBtnStatus();
            }
        });

        //指令停止
        stopBtn.setOnClickListener(v -> {
            if (mOnCommandListener != null) {
                // Sends the last command with active=false to stop it. Before any command has been
                // pressed, mCommand is null and null is passed on.
                mOnCommandListener.onCommand(mCommand, false);
                resetBtnStatus();
            }
        });

        // Closing the popup by any route, including backImg, sends the same stop as stopBtn, so
        // the last command is also ended with active=false when the controls go away.
        setOnDismissListener(() -> {
            if (mOnCommandListener != null) {
                mOnCommandListener.onCommand(mCommand, false);
                resetBtnStatus();
            }
        });

        backImg.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Greys every direction button; the null checks cover a call before initViews has filled
     * btnViews and ids missing from the layout.
     */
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
     * Maps a direction command to its button and paints it blue; null, empty or non-direction
     * commands such as "ZOOM_IN" select no view and change nothing.
     */
    private void setBtnStatus(String command) {
        View view = null;
        if (TextUtils.isEmpty(command)) {
            return;
        }
        switch (command) {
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
     * Click handler bound to one command; with the one-argument constructor used in bindEvent,
     * isActive stays true.
     */
    private class OnControlListener implements View.OnClickListener {

        private String command;
        private boolean isActive = true;

        public OnControlListener(String command) {
            this.command = command;
        }

        public OnControlListener(String command, boolean isActive) {
            this.command = command;
            this.isActive = isActive;
        }

        @Override
        public void onClick(View v) {
            if (mOnCommandListener != null) {
                // Order matters: mCommand is stored before the listener call so a later stop
                // refers to this direction, and the reset runs before setBtnStatus so only the
                // tapped button ends up blue.
                mCommand = command;
                resetBtnStatus();
                setBtnStatus(mCommand);
                mOnCommandListener.onCommand(command, isActive);
            }
        }
    }


    /**
     * Receives each command string with active=true to start it or false to stop it; the stop and
     * dismiss paths may pass null.
     */
    public interface OnCommandListener {
        void onCommand(String command, boolean active);
    }
}
