package com.dalvoza.itbgp.clockIn.bean.mq;

/**
 * The broker's reply to an UploadGPS report: {"id": the report's id, ...}.
 */
public class GpsReplyBean {

    private String id;

    public String getId() {
        return id;
    }
}
