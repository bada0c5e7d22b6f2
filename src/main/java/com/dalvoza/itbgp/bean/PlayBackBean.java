package com.dalvoza.itbgp.bean;

import java.util.List;

/**
 * The server's playback answer (getCameraInfoPlaybackUrl, read by Gson): one stream url for the
 * range and the recorded segments in it.
 */
public class PlayBackBean {
    private String url;
    private List<SegmentBean> list;

    public String getUrl() {
        return url;
    }

    public List<SegmentBean> getList() {
        return list;
    }
}
