package com.quariria.key.compat.stone.business.blebusiness.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * A scanned or known BLE device, with the rssi and raw scan record of its advertisement when it
 * came from a scan.
 */
public class DKBleDevice {

    private final BluetoothDevice device;
    /**
     * rssi stays 0 and scanRecord stays null when only a BluetoothDevice is given.
     */
    private int rssi;
    private byte[] scanRecord;

    public DKBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public DKBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * ScanResult exists only from API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public DKBleDevice(ScanResult result) {
        this.device = result.getDevice();
        this.rssi = result.getRssi();
        // getScanRecord can return null, and the check keeps the constructor from throwing in that
        // case.
        this.scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
