package com.dalvoza.itbgp.clockIn.mqtt;

import com.dalvoza.itbgp.attendance.ClockInSettings;

/**
 * The device number (the MQTT device name) and the clock-in topics, in the
 * {@code /sys/{productKey}/{deviceNumber}/thing/...} form that MqttConfig uses. The device number
 * is set at login; the system property {@code itbgp.mqtt.deviceNumber} gives it before that.
 */
public class MqttTopics {

    private static volatile String deviceNumber = System.getProperty("itbgp.mqtt.deviceNumber", "");

    public static String getDeviceNumber() {
        return deviceNumber;
    }

    public static void setDeviceNumber(String number) {
        deviceNumber = number;
    }

    private static String thing() {
        return "/sys/" + ClockInSettings.getInstance().getProductKey() + "/" + deviceNumber + "/thing/";
    }

    public static String uploadGpsTopic() {
        return thing() + "event/UploadGPS/post";
    }

    public static String uploadGpsReplyTopic() {
        return thing() + "event/UploadGPS/post_reply";
    }

    public static String uploadHistoryGpsTopic() {
        return thing() + "event/UploadHistoryGPS/post";
    }

    public static String batchPropertyPostTopic() {
        return thing() + "event/property/batch/post";
    }
}
