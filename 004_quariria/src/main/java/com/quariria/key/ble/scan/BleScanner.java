/*
 * Checks the fine-location permission and then runs one BLE scan through a SimpleScanner. The
 * caller's ScanListener always gets the answer as a ScanOutcome. If the permission is missing, the
 * listener is called at once with error code 1011 and no scan starts. Otherwise a ScanForwarder
 * sits between the scanner and the listener and copies the scanner's device and error code into a
 * ScanOutcome before passing it on.
 */
package com.quariria.key.ble.scan;

import android.Manifest;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 蓝牙扫描器
 */
public final class BleScanner {
    private final Context context;
    /**
     * Each BleScanner owns one SimpleScanner, so every startScan on this instance overwrites the
     * same scanner's pid, address and callback.
     */
    private final SimpleScanner scanner;

    public BleScanner(Context context) {
        this.context = context;
        this.scanner = new SimpleScanner(context);
    }

    /**
     * 蓝牙扫描
     *
     * @param pid        pid
     * @param macAddress mac地址
     * @param listener   监听器
     */
    public final void startScan(String pid, String macAddress, ScanListener listener) {
        ScanOutcome outcome = new ScanOutcome();
        // On a missing permission the listener runs on the calling thread before startScan
        // returns, and the outcome's ScanResult stays null.
        if (!checkLocationPermission(context)) {
            outcome.setErrorCode(1011);
            listener.onScanComplete(outcome);
            return;
        }

        LogUtils.i("BleScanner", "enter BleScanner start scan");

        // The listener receives this ScanOutcome, filled in by the forwarder, rather than the one
        // created above.
        ScanOutcome callbackResultWrap = new ScanOutcome();
        ScanForwarder scanResultListener = new ScanForwarder(callbackResultWrap, listener);

        // This may report back synchronously, for example when Bluetooth is off, so the listener
        // can run before the exit log line.
        scanner.startScan(pid, macAddress, scanResultListener);

        LogUtils.i("BleScanner", "exit BleScanner start scan");
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; no other scan permission is tested here.
     */
    private static boolean checkLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public interface ScanListener {
        void onScanComplete(ScanOutcome outcome);
    }

    /**
     * The error code defaults to 0, which is also the code SimpleScanner reports when it finds a
     * matching device.
     */
    public static final class ScanOutcome {
        private int errorCode;
        private ScanResult scanResult;

        public final int getErrorCode() {
            return errorCode;
        }

        public final void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public final ScanResult getScanResult() {
            return scanResult;
        }

        public final void setScanResult(ScanResult scanResult) {
            this.scanResult = scanResult;
        }
    }
}
