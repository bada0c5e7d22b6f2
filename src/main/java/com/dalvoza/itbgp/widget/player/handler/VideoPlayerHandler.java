/*
 * Runs player menu auto-hide and a recurring time refresh on the handler's thread, reaching the
 * player through a weak reference. One MSG_UPDATE_TIME starts a 500 ms self-rescheduling loop.
 */
package com.dalvoza.itbgp.widget.player.handler;

import android.os.Handler;
import android.os.Message;

import com.dalvoza.itbgp.widget.player.bridge.IVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * @Class:VideoPlayerHandler
 * @Describe: 播放器handler
 */
public class VideoPlayerHandler extends Handler {
    public static final int MSG_DISMISS_MENUS = 1;
    public static final int MSG_SHOW_MENUS = 2;
    public static final int MSG_UPDATE_TIME = 3;

    private WeakReference<IVideoPlayer> videoPlayerViewWeakReference;

    public VideoPlayerHandler(WeakReference<IVideoPlayer> videoPlayerViewWeakReference) {
        this.videoPlayerViewWeakReference = videoPlayerViewWeakReference;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IVideoPlayer videoPlayer = videoPlayerViewWeakReference.get();
        // Once the player is gone, messages are dropped without rescheduling, which ends both
        // timers.
        if (videoPlayer == null) {
            return;
        }

        switch (msg.what) {
            case MSG_DISMISS_MENUS: {
                videoPlayer.dismissControllerMenu();
            }
            break;
            case MSG_SHOW_MENUS: {
                videoPlayer.showControllerMenu();
                // Clearing the pending dismissal restarts the 5 s hide countdown, so repeated
                // shows extend it.
                removeMessages(MSG_DISMISS_MENUS);
                sendEmptyMessageDelayed(MSG_DISMISS_MENUS, 5000);
            }
            break;
            case MSG_UPDATE_TIME: {
                videoPlayer.updateTime();
                // Removing first keeps only one refresh pending even if several were sent.
                removeMessages(MSG_UPDATE_TIME);
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
            }
            break;
        }
    }
}
