package com.dalvoza.itbgp.clockIn.ble;

import com.dalvoza.itbgp.clockIn.ClockInManager;
import com.dalvoza.itbgp.clockIn.bean.BluetoothBean;
import com.dalvoza.itbgp.clockIn.bean.LocationData;

/**
 * Hands a seen beacon to {@link ClockInManager#cacheBluetoothArea}: its point id is the beacon's
 * Bluetooth address, stamped with the time it was seen.
 */
public class BleBeaconEvent implements Runnable {

    private final BluetoothBean beacon;
    private final long time = System.currentTimeMillis();

    public BleBeaconEvent(BluetoothBean beacon) {
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (beacon.getDevice() == null) {
            return;
        }
        LocationData.BlueTooth tooth = new LocationData.BlueTooth();
        tooth.setPointId(beacon.getDevice().getAddress());
        tooth.setRssi(beacon.getRssi());
        tooth.setTime(time);
        tooth.setElectricity(beacon.getBatteryValue());
        ClockInManager.getInstance().cacheBluetoothArea(tooth);
    }
}
