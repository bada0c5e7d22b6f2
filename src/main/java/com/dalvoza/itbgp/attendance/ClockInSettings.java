package com.dalvoza.itbgp.attendance;

import android.content.Context;

import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.clockIn.BleScanManager;
import com.dalvoza.itbgp.clockIn.GpsQueueManager;
import com.dalvoza.itbgp.clockIn.LocationTracker;
import com.dalvoza.itbgp.clockIn.mqtt.MqttManager;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.mqttlib.MQTTManager;
import com.dalvoza.mqttlib.MqttConfig;

/**
 * Clock-in settings, and the start and stop of automatic clock-in.
 * <p>
 * Settings are Java system properties, with defaults that point at this machine:
 * {@code itbgp.mqtt.url} (tcp://127.0.0.1:1883), {@code itbgp.mqtt.productKey} (YOUR_PRODUCT_KEY),
 * {@code itbgp.mqtt.authKey} (the device's key; empty: the device registers with
 * {@code itbgp.mqtt.productSecret}, YOUR_PRODUCT_SECRET),
 * {@code itbgp.location.intervalMs} (10000, between fixes) and {@code itbgp.step.intervalMs} (10000,
 * between step reports: short enough that a walk's steps in one report stay within the 50 that
 * StepController takes as real). The device number is {@link MqttTopics#getDeviceNumber()}.
 */
public class ClockInSettings {

    private static final ClockInSettings INSTANCE = new ClockInSettings();

    public static ClockInSettings getInstance() {
        return INSTANCE;
    }

    private ClockInSettings() {
    }

    public String getServerUrl() {
        return System.getProperty("itbgp.mqtt.url", "tcp://127.0.0.1:1883");
    }

    public String getProductKey() {
        return System.getProperty("itbgp.mqtt.productKey", "YOUR_PRODUCT_KEY");
    }

    public long getLocationIntervalMs() {
        return Long.getLong("itbgp.location.intervalMs", 10000L);
    }

    public long getUploadIntervalMs() {
        return Long.getLong("itbgp.step.intervalMs", 10000L);
    }

    /**
     * Connects to the broker as this device (the adapter hears the connection come and go), restores
     * the GPS reports cached by an earlier run, and starts the periodic fixes and the beacon scan.
     */
    public void startAutoMode(MqttManager.MqttCallbackAdapter adapter) {
        Context context = ItbgpApplication.getAppContext();
        MqttConfig.getInstance().saveDeviceInfo(getProductKey(), MqttTopics.getDeviceNumber(),
                System.getProperty("itbgp.mqtt.authKey", ""), System.getProperty("itbgp.mqtt.productSecret", "YOUR_PRODUCT_SECRET"));
        MqttConfig.getInstance().initConfig(context, getServerUrl(), new String[]{MqttTopics.uploadGpsReplyTopic()}, new int[]{1});
        MqttManager.getInstance().setCallbackAdapter(adapter);
        MQTTManager.getInstance().init(context, MqttManager.getInstance());
        GpsQueueManager.getInstance().restoreCacheData();
        LocationTracker.getInstance().start();
        BleScanManager.getInstance().startScan();
    }

    /**
     * Stops what {@link #startAutoMode} started.
     */
    public void stopClockIn() {
        LocationTracker.getInstance().stop();
        BleScanManager.getInstance().stopScan();
        MqttManager.getInstance().stop();
    }
}
