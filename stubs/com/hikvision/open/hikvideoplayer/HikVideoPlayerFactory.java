/*
 * Stand-in for the Hikvision player SDK's factory (a device SDK, not served).
 */
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {

    /** The real SDK loads its native libraries here; the stand-in has none to load. */
    public static void initLib(String logPath, boolean printLog) {
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}
