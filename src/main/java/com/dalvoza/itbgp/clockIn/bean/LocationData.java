/*
 * Holds one position fix as a plain mutable object: source type, coordinates, altitude, satellite
 * count, speed, accuracy, time, bearing, address and a list of Bluetooth readings. It is the type
 * GpsBean.ParamsDTO carries as its value. None of its fields carries @SerializedName, so Gson
 * writes them using these Java field names as JSON keys. It also implements Serializable so it can
 * travel through Java serialization.
 */
package com.dalvoza.itbgp.clockIn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 包名: com.dalvoza.itbgp.clockIn.bean
 */
public class LocationData implements Serializable {
    private String deviceNumber;
    /**
     * An int code for the result source, looked up in the type table. An unset field also reads as
     * 0.
     */
    private int locationType;// 获取当前定位结果来源，如网络定位结果，详见定位类型表
    private double longitude;// 获取经度
    private double latitude;// 获取纬度
    private double altitude;// 获取海拔高度
    private int satellites;// 获取卫星数
    private float speed;// 获取速度，单位为米/秒
    /**
     * Accuracy and bearing are floats here, so JSON produced from this class holds numbers for
     * them, whereas GpsBean.ParamsDTO.ValueDTO models the same keys as strings.
     */
    private float accuracy;// 获取精度信息
    private long time;// 获取定位时间
    private float bearing;// 获取方向信息
    private String address;// 获取地址信息
    /**
     * Java serialization of this object needs the list instance itself to be serializable, for
     * example an ArrayList, as well as each element. That is why BlueTooth also implements
     * Serializable.
     */
    private List<BlueTooth> bluetooth;// 获取蓝牙信息

    public float getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public List<BlueTooth> getBluetooth() {
        return bluetooth;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSatellites() {
        return satellites;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setBluetooth(List<BlueTooth> bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The bluetooth list prints each element through BlueTooth.toString, and a null list
        // prints as "null".
        return "LocationData{" +
                "deviceNumber='" + deviceNumber + '\'' +
                ", locationType=" + locationType +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", satellites=" + satellites +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", time=" + time +
                ", bearing=" + bearing +
                ", address='" + address + '\'' +
                ", bluetooth=" + bluetooth +
                '}';
    }

    public static class BlueTooth implements Serializable {
        private int electricity; // 获取电量
        private String pointId; // 获取设备mac地址
        private int rssi; // 获取蓝牙信号强度
        private long time; // 获取时间戳

        public int getElectricity() {
            return electricity;
        }

        public String getPointId() {
            return pointId;
        }

        public int getRssi() {
            return rssi;
        }

        public long getTime() {
            return time;
        }

        public void setElectricity(int electricity) {
            this.electricity = electricity;
        }

        public void setPointId(String pointId) {
            this.pointId = pointId;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // Electricity is left out of this string, so logged readings do not show the battery
            // level.
            return "BlueTooth{" +
                    "pointId='" + pointId + '\'' +
                    ", rssi=" + rssi +
                    ", time=" + time +
                    '}';
        }
    }

}
