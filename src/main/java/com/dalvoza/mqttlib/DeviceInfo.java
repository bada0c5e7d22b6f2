/*
 * Process-wide holder of the device identity and credentials that the MQTT config builds topics
 * from and the service signs its login with. The nested holder class creates the single instance
 * on the first getInstance call.
 */
package com.dalvoza.mqttlib;

import android.util.Log;

public class DeviceInfo {

    private final String TAG = DeviceInfo.class.getSimpleName();
    private String uuid = "UN_DEFINED";

    private String productKey = "UN_DEFINED";
    /**
     * Every field starts as "UN_DEFINED"; since that is not empty, the service uses the auth-key
     * login unless an empty auth key is set.
     */
    private String authKey = "UN_DEFINED";
    private String productSecret = "UN_DEFINED";

    public static DeviceInfo getInstance() {
        return DeviceInfo.DeviceInfoHolder.INSTANCE;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public String getUuid() {
        Log.d(TAG, "UUID:" + uuid);
        return uuid;
    }

    private DeviceInfo() {
    }

    private static class DeviceInfoHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductSecret(String productSecret) {
        this.productSecret = productSecret;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
