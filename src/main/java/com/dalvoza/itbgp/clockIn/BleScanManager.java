/*
 * Runs a Bluetooth LE scan as a lazily created singleton and hands beacons with one fixed UUID to
 * a background executor as BleBeaconEvent tasks. startScan returns early unless
 * BluetoothUtils.ensureEnabled reports Bluetooth as enabled; it then clears the device map,
 * installs the callback and starts an unfiltered scan. stopScan halts the scanner and cancels two
 * broadcast alarms. The constructor first touches the ClockInManager singleton, then builds the
 * scanner, callback and pending intents from the application context.
 */
package com.dalvoza.itbgp.clockIn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.ItbgpApplication;
import com.dalvoza.itbgp.clockIn.bean.BluetoothBean;
import com.dalvoza.itbgp.clockIn.bluetooth.BluetoothUtils;
import com.dalvoza.itbgp.clockIn.ble.BleBeaconEvent;
import com.dalvoza.itbgp.clockIn.ble.BleScanner;
import com.dalvoza.itbgp.thread.ThreadManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙扫描
 */
public class BleScanManager {

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes this thread-safe.
     */
    private static class SingletonHolder {
        public static final BleScanManager INSTANCE = new BleScanManager();
    }

    public static BleScanManager getInstance() {
        return BleScanManager.SingletonHolder.INSTANCE;
    }

    private final BleScanner scanner;

    private final Map<String, Object> devices;

    private final BleScanner.ScanCallback scanCallback;

    private final AlarmManager alarmManager;

    private final PendingIntent stopScanIntent;

    private final PendingIntent startScanIntent;

    private void scanBle() {
        if (!BluetoothUtils.ensureEnabled()) {
            return;
        }
        devices.clear();
        Logger.e("\u5f00\u59cb\u626b\u63cf\u84dd\u7259...");
        scanner.setScanCallback(scanCallback);

        // An empty ScanFilter matches every advertisement, so beacons are selected by UUID in the
        // callback instead.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().build());
        scanner.startScan(filters);
    }

    public void stopScan() {
        Logger.e("\u505c\u6b62\u626b\u63cf\u84dd\u7259...");
        scanner.stopScan();
        // 取消闹钟
        alarmManager.cancel(startScanIntent);
        alarmManager.cancel(stopScanIntent);
    }

    private BleScanManager() {
        ClockInManager.getInstance();
        scanner = new BleScanner(ItbgpApplication.getAppContext());
        devices = new ConcurrentHashMap<>();
        //蓝牙回调
        scanCallback = new BleScanner.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothBean beacon) {
                if ("76616e6b-6520-7365-7276-696365000000".equalsIgnoreCase(beacon.getUuid())) {
                    // Major and minor arrive as signed values, and adding 65536 restores the
                    // unsigned 16-bit reading. For example, -1 becomes 65535 and -32768 becomes
                    // 32768.
                    if (beacon.getMajor() < 0) {
                        // 转成无符号int
                        beacon.setMajor(beacon.getMajor() + 65536);
                    }
                    if (beacon.getMinor() < 0) {
                        // 转成无符号int
                        beacon.setMinor(beacon.getMinor() + 65536);
                    }
                    // Beacon handling is passed to ThreadManager's executor and does not run on
                    // the scan callback's thread.
                    ThreadManager.getInstance().execute(new BleBeaconEvent(beacon));
                }
            }
        };
        Context context = ItbgpApplication.getAppContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both broadcasts use request code 0 but have different actions, so they are separate
        // PendingIntents. FLAG_UPDATE_CURRENT updates an existing matching intent instead of
        // creating a new one.
        stopScanIntent = PendingIntent.getBroadcast(context, 0, new Intent("stop_scan"), PendingIntent.FLAG_UPDATE_CURRENT);
        startScanIntent = PendingIntent.getBroadcast(context, 0, new Intent("start_scan"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startScan() {
        scanBle();
    }
}
