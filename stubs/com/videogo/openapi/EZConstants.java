/*
 * Stand-in for EZOpenSDK's EZConstants (com.videogo, not served): the PTZ commands and actions, and
 * the message codes a player sends its Handler.
 */
package com.videogo.openapi;

public class EZConstants {

    public static final int MSG_VIDEO_SIZE_CHANGED = 134;

    public enum EZPTZCommand {
        EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandZoomIn, EZPTZCommandZoomOut
    }

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    /** Message codes of live play. */
    public static class EZRealPlayConstants {
        public static final int MSG_GET_CAMERA_INFO_SUCCESS = 100;
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        public static final int MSG_PTZ_SET_FAIL = 124;
        public static final int MSG_REALPLAY_PLAY_START = 125;
        public static final int MSG_REALPLAY_CONNECTION_START = 126;
        public static final int MSG_REALPLAY_CONNECTION_SUCCESS = 127;
    }

    /** Message codes of playback. */
    public static class EZPlaybackConstants {
        public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
        public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
        public static final int MSG_REMOTEPLAYBACK_CONNECTION_EXCEPTION = 208;
        public static final int MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS = 214;
        public static final int MSG_REMOTEPLAYBACK_SEARCH_FILE_FAIL = 215;
        public static final int MSG_REMOTEPLAYBACK_PLAY_START = 217;
        public static final int MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS = 219;
    }
}
