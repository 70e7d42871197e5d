/*
 * Scanner variant built on BluetoothLeScanner. executeScan starts the base timer, then a scan that
 * is filtered by device name when names are given and unfiltered otherwise. The system scan is
 * stopped on timeout, on cancel and on finish. Only results with a device name are passed on.
 */
package com.quariria.key.compat.stone.business.blebusiness.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.quariria.key.compat.stone.business.blebusiness.bluetooth.model.DKBleDevice;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DKBleScannerLollipop extends DKBleScanner {

    private BluetoothLeScanner bluetoothLeScanner;

    public DKBleScannerLollipop(Context context) {
        super(context);
        // Fetched once. Android returns null here while Bluetooth is off, which is why each use is
        // null-checked.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    private ScanCallback scannerCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results without a device, or with an unnamed device, are dropped.
            if (null != result && null != result.getDevice() && null != result.getDevice().getName()) {
                onScanning(new DKBleDevice(result));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    @Override
    public void cancelScan() {
        super.cancelScan();
        if (null != bluetoothLeScanner) {
            bluetoothLeScanner.stopScan(scannerCallback);
        }
    }

    @Override
    protected void stopScan() {
        // super only schedules the restart after 1 s, so stopping the system scan here still comes
        // before the next startScan.
        super.stopScan();
        if (null != bluetoothLeScanner) {
            bluetoothLeScanner.stopScan(scannerCallback);
        }
    }

    @Override
    protected void executeScan(String... deviceNames) {
        super.executeScan(deviceNames);
        List<ScanFilter> scanFilterList = getFilterList(deviceNames);
        if (null != bluetoothLeScanner) {
            // With no name filters the scan uses default settings, so getScanSettings applies only
            // to filtered scans.
            if (null == scanFilterList || 0 == scanFilterList.size()) {
                bluetoothLeScanner.startScan(scannerCallback);
            } else {
                bluetoothLeScanner.startScan(scanFilterList, getScanSettings(), scannerCallback);
            }
        }
    }

    @Override
    protected void onScanFinished() {
        if (null != bluetoothLeScanner) {
            bluetoothLeScanner.stopScan(scannerCallback);
        }
        super.onScanFinished();
    }

}
