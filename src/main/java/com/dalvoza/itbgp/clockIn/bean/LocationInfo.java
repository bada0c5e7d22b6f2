/*
 * Plain holder for one fix: latitude, longitude, an address text and a time. The setters store
 * values without checks, so a field never set reads back as 0, 0.0 or null.
 */
package com.dalvoza.itbgp.clockIn.bean;

/**
 * The last fix, as the page gets it from getLocationFirst.
 */
public class LocationInfo {

    private double latitude;
    private double longitude;
    private String address;
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
