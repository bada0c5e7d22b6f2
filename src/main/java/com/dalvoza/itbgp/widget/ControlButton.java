/*
 * An image button that reports the press and release of a hold gesture through ControlCallback,
 * with debug logging of clicks and touches.
 */
package com.dalvoza.itbgp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class ControlButton extends AppCompatImageButton {
    /**
     * May be null; touch events are then only logged.
     */
    private ControlCallback callback;

    public ControlButton(final Context context) {
        super(context);
        initListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        setOnClickListener(v -> {
            Log.d("test","cansal button ---> click");
        });
        // ACTION_UP, or ACTION_CANCEL when a parent takes the gesture, calls onStop and ACTION_DOWN
        // calls onPress.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(callback!=null){
                    callback.onStop();
                }
                Log.d("test", "cansal button ---> up");
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("test", "cansal button ---> down");
                if(callback!=null){
                    callback.onPress();
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // pressed state and click listener still run.
            return false;
        });
    }

    /**
     * Replaces any earlier callback; null turns the reports off.
     */
    public void setOnControlCallback(ControlCallback callback){
        this.callback = callback;
    }

    public interface ControlCallback{
        void onPress();
        void onStop();
    }

    /**
     * All three constructors call initListeners, so buttons inflated from XML get the same
     * handlers.
     */
    public ControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();

    }
}
