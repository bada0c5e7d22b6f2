package com.dalvoza.mqttlib.util;

import android.util.Log;

import com.dalvoza.mqttlib.MqttConfig;

/**
 * The MQTT library's log, over android.util.Log; debug lines only in {@link MqttConfig#debugMode}.
 */
public final class MqttLog {

    private MqttLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (MqttConfig.debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
