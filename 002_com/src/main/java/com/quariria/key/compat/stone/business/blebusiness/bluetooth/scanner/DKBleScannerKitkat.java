/*
 * Scanner variant for versions before Lollipop, built on BluetoothAdapter.LeScanCallback.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DKBleScannerKitkat extends DKBleScanner {

    public DKBleScannerKitkat(Context context) {
        super(context);
    }


    /**
     * Replaces the base version without calling super, so neither the period timer nor onStart is
     * triggered from here.
     */
    @Override
    protected void executeScan(String... deviceNames) {
    }

    /**
     * 低于5.0的扫描回调，不做过滤
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Wraps every result in a DKBleDevice with no name filtering.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onScanning(new DKBleDevice(device, rssi, scanRecord));
        }
    };

    /**
     * Does not call super, so any pending timeout or restart in the base stays scheduled.
     */
    @Override
    public void cancelScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
