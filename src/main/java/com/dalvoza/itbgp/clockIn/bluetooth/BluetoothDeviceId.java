package com.dalvoza.itbgp.clockIn.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device number for devices without a serial number: derived from the Bluetooth adapter's address
 * and the Android id, as 32 hex digits, the same on each call.
 */
public class BluetoothDeviceId {

    public static String getDeviceId(Context context) {
        String address = "";
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.getAddress() != null) {
                address = adapter.getAddress();
            }
        } catch (SecurityException e) {
            // no Bluetooth permission: the Android id alone
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = address + "|" + (androidId == null ? "" : androidId);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
