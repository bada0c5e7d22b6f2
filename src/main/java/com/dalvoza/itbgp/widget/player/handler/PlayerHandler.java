/*
 * Drives a video player's control overlay and progress display through the message queue, calling
 * a weakly held listener. A show message displays the controls and arms a 5-second auto-hide; an
 * update message refreshes progress and re-posts itself every 500 ms.
 */
package com.dalvoza.itbgp.widget.player.handler;

import android.os.Handler;
import android.os.Message;

import com.dalvoza.itbgp.widget.player.callback.PlaybackControlListener;

import java.lang.ref.WeakReference;

public class PlayerHandler extends Handler {
    private WeakReference<PlaybackControlListener> listenerRef;

    public PlayerHandler(WeakReference<PlaybackControlListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PlaybackControlListener listener = listenerRef.get();
        // When the listener is gone the message is dropped and nothing is re-posted, which ends
        // both loops.
        if (listener != null) {
            switch (msg.what) {
                case VideoPlayerHandler.MSG_DISMISS_MENUS: // 隐藏控制条
                    listener.hideControls();
                    break;
                case VideoPlayerHandler.MSG_SHOW_MENUS: // 显示控制条
                    // Removing the pending hide first means each show restarts the 5 s wait; shows
                    // at 0 s and 3 s hide at 8 s.
                    listener.showControls();
                    removeMessages(VideoPlayerHandler.MSG_DISMISS_MENUS); // 重置隐藏控制条的定时器
                    sendEmptyMessageDelayed(VideoPlayerHandler.MSG_DISMISS_MENUS, 5000); // 5秒后隐藏控制条
                    break;
                case VideoPlayerHandler.MSG_UPDATE_TIME: // 更新进度条
                    listener.updateProgress();
                    removeMessages(VideoPlayerHandler.MSG_UPDATE_TIME); // 重置更新进度条的定时器
                    sendEmptyMessageDelayed(VideoPlayerHandler.MSG_UPDATE_TIME, 500); // 每500毫秒更新一次
                    break;
            }
        }
    }
}
