/*
 * Drives showing and hiding of a live video player's controls through delayed messages, holding
 * the view only weakly so queued messages are ignored once it has been collected.
 */
package com.dalvoza.itbgp.widget.player.handler;

import android.os.Handler;
import android.os.Message;

import com.dalvoza.itbgp.widget.player.LiveVideoPlayerView;

import java.lang.ref.WeakReference;

/**
 * 播放器定时任务
 *
 */

public class LiveVideoPlayerHandler extends Handler {

    public static final int MSG_DISMISS_MENUS = 1; //隐藏部分菜单
    public static final int MSG_SHOW_MENUS = 2;

    private WeakReference<LiveVideoPlayerView> videoPlayerViewWeakReference = null;

    public LiveVideoPlayerHandler(WeakReference<LiveVideoPlayerView> videoPlayerViewWeakReference) {
        this.videoPlayerViewWeakReference = videoPlayerViewWeakReference;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LiveVideoPlayerView playerView = videoPlayerViewWeakReference.get();
        if (playerView != null) {
            switch (msg.what) {
                case MSG_DISMISS_MENUS:
                    playerView.hideControls();
                    break;
                case MSG_SHOW_MENUS:
                    playerView.showControls();
                    // Removing a pending hide first means each show restarts the countdown, so
                    // repeated shows keep the controls up rather than hiding them early.
                    removeMessages(MSG_DISMISS_MENUS);
                     // The delay is in milliseconds, so the controls hide five seconds after the
                     // latest show.
                     sendEmptyMessageDelayed(MSG_DISMISS_MENUS, 5000);
                    break;
            }
        }
    }
}
