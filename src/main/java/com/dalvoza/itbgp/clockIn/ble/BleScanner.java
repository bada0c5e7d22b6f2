/*
 * Runs at most one BLE scan at a time and turns each result into a beacon record for a single
 * listener. startScan stops any running scan, then starts a new one with the shared leCallback and
 * keeps the scanner in scanning so that stopScan can end it later. Both methods are synchronized
 * on the instance. Each result goes through parse, and only results that decode as beacon frames
 * reach the callback, which another thread may replace or clear at any time.
 */
package com.dalvoza.itbgp.clockIn.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.clockIn.bean.BluetoothBean;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * BLE scan over Android's BluetoothLeScanner that hands each iBeacon advertisement (Apple company
 * id 0x004C, type 0x02, length 0x15) to the callback as a {@link BluetoothBean}: uuid, major and
 * minor as the frame carries them (signed 16-bit), measured power, rssi and the device.
 */
public class BleScanner {

    public interface ScanCallback {
        void onDeviceFound(BluetoothBean beacon);
    }

    private static final int APPLE = 0x004C;

    private final Context context;
    private volatile ScanCallback callback;
    private BluetoothLeScanner scanning;

    /**
     * This one object is passed to both startScan and stopScan, because Android finds the scan to
     * stop by its callback object.
     */
    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothBean beacon = parse(result);
            // The volatile field is read once into a local, so a concurrent setScanCallback(null)
            // between the check and the call cannot cause a null dereference.
            ScanCallback current = callback;
            if (beacon != null && current != null) {
                current.onDeviceFound(beacon);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e("BleScanner", "scan failed: " + errorCode);
        }
    };

    public BleScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public synchronized void startScan(List<ScanFilter> filters) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or a null scanner, the method returns before stopScan, so a scan that is
        // already running keeps going.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Logger.e("BleScanner", "no BLE scanner");
            return;
        }
        stopScan();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(filters, settings, leCallback);
            // scanning is set only after startScan returns, so after a SecurityException it stays
            // null (the earlier scan was already stopped) and stopScan has nothing to do.
            scanning = scanner;
        } catch (SecurityException e) {
            Logger.e("BleScanner", "no Bluetooth scan permission");
        }
    }

    public synchronized void stopScan() {
        if (scanning != null) {
            try {
                scanning.stopScan(leCallback);
            } catch (SecurityException | IllegalStateException e) {
                Logger.e("BleScanner", "stop scan: " + e);
            }
            // scanning is cleared even when the stop threw, so the next call does not try to stop
            // that scanner again.
            scanning = null;
        }
    }

    private static BluetoothBean parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE);
        // The frame needs 23 bytes: 2 header bytes (type 0x02, then length 0x15 = 21) and 21 body
        // bytes (uuid 16, major 2, minor 2, power 1).
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        // The buffer reads big-endian, ByteBuffer's default. The two longs are the uuid's high and
        // low halves. getShort is signed, so major bytes 0x80 0x01 give -32767 and not 32769.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        long high = buffer.getLong();
        long low = buffer.getLong();
        BluetoothBean beacon = new BluetoothBean();
        beacon.setUuid(new java.util.UUID(high, low).toString().toLowerCase(Locale.ROOT));
        beacon.setMajor(buffer.getShort());
        beacon.setMinor(buffer.getShort());
        beacon.setMeasuredPower(buffer.get());
        beacon.setRssi(result.getRssi());
        beacon.setDevice(result.getDevice());
        beacon.setName(record.getDeviceName());
        return beacon;
    }
}
