/*
 * Stand-in for AMap's AMapLocation (AMap location SDK, not served by any registry): a fix from
 * Android's LocationManager with AMap's error code, address, location type and satellite count.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    /** Location type of a satellite fix. */
    private static final int LOCATION_TYPE_GPS = 1;
    /** Location type of a network (Wi-Fi/cell) fix. */
    private static final int LOCATION_TYPE_WIFI = 5;
    /** Error code when the app lacks the location permission. */
    static final int ERROR_PERMISSION = 12;
    /** Error code when no provider gave a fix in time. */
    static final int ERROR_NO_FIX = 13;

    private int errorCode;
    private String address = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites");
    }
}
