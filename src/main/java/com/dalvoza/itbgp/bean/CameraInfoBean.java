package com.dalvoza.itbgp.bean;

import java.io.Serializable;

/**
 * A camera as the page sends it in hkVideo's vedioMsg (read by Gson) and as the video screens
 * hand it on to each other in the "cameraInfo" extra.
 */
public class CameraInfoBean implements Serializable {
    private String cameraIndexCode;
    private String cameraName;

    public String getCameraIndexCode() {
        return cameraIndexCode;
    }

    public String getCameraName() {
        return cameraName;
    }
}
