/*
 * Stand-in for the Hikvision player SDK's status callback (a device SDK, not served).
 */
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    enum Status { SUCCESS, FAILED, EXCEPTION }

    /** Called by the player on the thread that started or moved the stream. */
    void onPlayerStatus(Status status, int errorCode);
}
