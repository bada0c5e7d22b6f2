/*
 * Holds one scanned beacon reading: advertised name, UUID, major and minor, the Android
 * BluetoothDevice it came from, the calibrated power value, current RSSI and battery level.
 * getIdentifier joins the three beacon ids into one key.
 */
package com.dalvoza.itbgp.clockIn.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙对象
 */
public class BluetoothBean {
    /**
     * 蓝牙名称
     */
    private String name;
    /**
     * 设备的major值
     */
    private int major;
    /**
     * 设备的minor值
     */
    private int minor;
    /**
     * 设备的UUID
     */
    private String uuid;
    /**
     * 蓝牙设备
     */
    private BluetoothDevice device;
    /**
     * 设备测得的基准值
     */
    private int measuredPower;
    /**
     * 当前RSSI
     */
    private int rssi;
    /**
     * 电池电量
     */
    private int batteryValue;

    /**
     * Battery level exactly as set; nothing here limits its range.
     */
    public int getBatteryValue() {
        return batteryValue;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Joins the ids with underscores, e.g. uuid "abc", major 1 and minor 2 give "abc_1_2"; a null
     * uuid appears as the text "null", as Java string concatenation does.
     */
    public String getIdentifier() {
        return uuid + "_" + major + "_" + minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getMinor() {
        return minor;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }


    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Prints every field, the device through its own toString.
     */
    @Override
    public String toString() {
        return "BluetoothBean{" +
                "name='" + name + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", uuid='" + uuid + '\'' +
                ", device=" + device +
                ", measuredPower=" + measuredPower +
                ", rssi=" + rssi +
                ", batteryValue=" + batteryValue +
                '}';
    }
}
