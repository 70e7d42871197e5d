/*
 * Wraps a BluetoothDevice with the RSSI, raw scan record and timestamp captured when it was found.
 * Only the device can be replaced afterwards; the other three are fixed at construction. Name, MAC
 * and bond state are read from the wrapped device on each call, so they follow the system's
 * current view.
 */
package com.quariria.key.components.dependence.dkble.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描或直连得到的蓝牙外设：系统BluetoothDevice加上发现时的RSSI、广播数据和时间.
 */
public class BleDevice {

    private BluetoothDevice mDevice;
    private byte[] mScanRecord;
    private int mRssi;
    private long mTimestamp;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.mDevice = device;
        this.mScanRecord = scanRecord;
        this.mRssi = rssi;
        this.mTimestamp = timestamp;
    }

    /**
     * Returns null when no device is wrapped, as getMac does.
     */
    public String getName() {
        if (mDevice != null) {
            return mDevice.getName();
        }
        return null;
    }

    public String getMac() {
        if (mDevice != null) {
            return mDevice.getAddress();
        }
        return null;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice device) {
        this.mDevice = device;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * False when no device is wrapped, rather than throwing.
     */
    public boolean isBonded() {
        return mDevice != null && mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
