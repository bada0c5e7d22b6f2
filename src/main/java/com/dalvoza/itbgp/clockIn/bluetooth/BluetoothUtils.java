/*
 * Static Bluetooth helpers: one reports whether the default adapter is on and asks it to switch on
 * if needed, and one opens the system Bluetooth settings screen for a result.
 */
package com.dalvoza.itbgp.clockIn.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

/**
 * @describe bluetooth tools class
 */
public class BluetoothUtils {

    /**
     * 确保蓝牙开启的方法
     *
     * @return true 表示蓝牙正常开启
     */
    public static boolean ensureEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so false is returned with no attempt
        // to enable.
        if (adapter == null) {
            return false;
        } else if (!adapter.isEnabled()) {
            // enable() only starts switching on; true means the request was accepted, so the
            // adapter may not be on yet.
            return adapter.enable();
        } else {
            return true;
        }
    }


    /**
     * 跳转到系统蓝牙设置界面的方法
     */
    public static void openBluetoothSettings(Activity context,int requestCode) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivityForResult(intent, requestCode);
    }
}
