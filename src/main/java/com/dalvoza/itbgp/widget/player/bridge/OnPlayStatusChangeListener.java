/*
 * Callback interface that is handed the new PlayerStatus when playback status changes.
 */
package com.dalvoza.itbgp.widget.player.bridge;

import com.dalvoza.itbgp.common.PlayerStatus;

/**
 * @Class:OnPlayStatusChangeListener
 * @Describe:视频播放状态监听接口
 */
public interface OnPlayStatusChangeListener {
    void onPlayStatusChanged(PlayerStatus playerStatus);
}
