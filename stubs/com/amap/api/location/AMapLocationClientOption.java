/*
 * Stand-in for AMap's AMapLocationClientOption (AMap location SDK, not served): the options that
 * AMapLocationClient reads.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Satellites first, network when no satellite provider is on. */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;

    /** This stand-in never answers from a cache: each start waits for a fresh fix. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeoutMs) {
        this.httpTimeOut = timeoutMs;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    long getHttpTimeOut() {
        return httpTimeOut;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
