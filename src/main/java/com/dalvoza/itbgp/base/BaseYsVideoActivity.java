/*
 * Base for video screens driven by YsVideoHandler, which turns message 1 into onPlay and message 2
 * into onReconnect on the owning screen. The handler holds the activity weakly and ignores
 * messages once the activity is gone or is not this kind of screen. onDestroy removes pending
 * messages and drops the handler.
 */
package com.dalvoza.itbgp.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The base class for video player Activities
 */
public abstract class BaseYsVideoActivity extends BaseActivity {
    /**
     * video handler
     */
    protected BaseYsVideoActivity.YsVideoHandler handler;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops a delayed play or reconnect from running after the screen
        // is destroyed.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }



    public static class YsVideoHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public YsVideoHandler(WeakReference<Activity> activityWeakReference){
            this.activityRef = activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            if(activity==null){
                return;
            }
            if(activity instanceof BaseYsVideoActivity){
                switch (msg.what){
                    case 1:
                        ((BaseYsVideoActivity)activity).onPlay();
                        break;
                    case 2:
                        ((BaseYsVideoActivity)activity).onReconnect();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public abstract void onPlay();

    protected abstract void  onReconnect();

}
