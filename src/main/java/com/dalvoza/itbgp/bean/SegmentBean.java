package com.dalvoza.itbgp.bean;

/**
 * One recorded span of a camera, from the server's playback answer; times as the server writes
 * them, handed on to PlayBackVideoActivity as they are.
 */
public class SegmentBean {
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
