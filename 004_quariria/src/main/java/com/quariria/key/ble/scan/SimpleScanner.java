/*
 * Runs a single low-latency BLE scan and reports back one result. The scan is filtered to the
 * configured service UUID, and BleDeviceHelper picks the device that matches the stored pid and
 * MAC address. startScan stores the target and callback, sets state to 1, arms a 20-second
 * timeout, registers a Bluetooth-state receiver and then starts the platform scan. Each ending
 * path shown calls onScanFinished: a match (0), a scan failure, missing scanner or exception (1),
 * Bluetooth off (4001) and the timeout (4010). onScanFinished cancels the timer, unregisters the
 * receiver, stops the scan and calls the callback.
 */
package com.quariria.key.ble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.ble.device.BleDeviceHelper;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.ByteTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 简单的扫描器
 */
public final class SimpleScanner {
    private final Context context;
    private String pid;
    private String macAddress;
    /**
     * 1 means a scan is waiting for its device and 0 means it is not. It is volatile because scan
     * callbacks read it on threads other than the one that set it.
     */
    private volatile int state = 0;
    private ScanResultListener callback;

    public SimpleScanner(Context context) {
        this.context = context;
    }

    private Timer timeoutTimer;
    /**
     * The same callback instance is passed to startScan and stopScan, and the platform identifies
     * the scan to stop by this object.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @SuppressLint("MissingPermission")
        @Override
        public final void onScanResult(int callbackType, ScanResult result) {

            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();

            LogUtils.i("SimpleScanner", "bleDeviceName: " + device.getName()
                    + ", recordDeviceName: " + record.getDeviceName()
                    + ", macAddress: " + device.getAddress()
                    + ", now state is " + state + ", record:"
                    + ByteTools.hexBytes2String(record.getBytes())
            );

            // The scan filter only narrows results to the service UUID, and matchDevice decides
            // identity. The state check lets only the first match through.
            if (BleDeviceHelper.matchDevice(pid, macAddress, device) && state == 1) {

                // State is cleared before reporting, so a repeated advertisement from the same
                // device does not call onScanFinished again.
                state = 0;

                LogUtils.i("SimpleScanner", "isMyDevice: " + device.getName()
                        + ", macAddress: " + device.getAddress());

                onScanFinished(result, 0);

            }

        }

        // startScan sets no report delay, so results arrive one at a time through onScanResult,
        // and batches are left to the superclass.
        @Override
        public final void onBatchScanResults(List<ScanResult> scanResult) {

            super.onBatchScanResults(scanResult);

        }

        @Override
        public final void onScanFailed(int errorCode) {

            super.onScanFailed(errorCode);

            LogUtils.i("SimpleScanner", "scan failed, errorCode is " + errorCode);
            // The platform's error code is only logged; the caller always receives the generic
            // code 1.
            onScanFinished(null, 1);

        }

    };

    /**
     * 标记状态为扫描
     */
    private synchronized void markScanning() {

        state = 1;

    }

    /**
     * This is synchronized with markScanning on this instance. Each call replaces the previous
     * target and callback.
     */
    public final synchronized void startScan(String pid, String macAddress, ScanResultListener callback) {
        LogUtils.i("SimpleScanner", "enter pending ble connect, pid is " + pid + ", macAddress is " + macAddress);

        this.pid = pid;
        this.macAddress = macAddress;
        this.callback = callback;

        // State, timer and receiver are set up before the Bluetooth checks. Each early exit below
        // calls onScanFinished, which then tears them down again.
        markScanning();
        startTimer();
        registerBleSwitchReceiver();

        List<ScanFilter> scanFilters = new ArrayList<>();

        final ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        // Only advertisers of the configured service UUID are delivered; device identity is then
        // checked by BleDeviceHelper.
        filterBuilder.setServiceUuid(ParcelUuid.fromString(SDKConfigManager.getBleServiceUUID()));
        scanFilters.add(filterBuilder.build());

        final ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, only legacy advertisements are reported.
            builder.setLegacy(true);
        }

        ScanSettings mScanSettings = builder.build();

        // With Bluetooth disabled, code 4001 is delivered synchronously, before startScan returns.
        if (!BleTool.isBleEnable(context)) {
            onScanFinished(null, 4001);
            return;
        }

        try {
            final BluetoothLeScanner lsScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (lsScanner != null) {
                lsScanner.startScan(scanFilters, mScanSettings, scanCallback);
            } else {
                LogUtils.i("SimpleScanner", "scan ble receive lsScanner null");
                onScanFinished(null, 1);
            }

        } catch (Exception e) {

            LogUtils.i("SimpleScanner", "scan ble receive exception " + e.getMessage());
            onScanFinished(null, 1);
        }
    }

    private void startTimer() {
        LogUtils.i("SimpleScanner", "enter start scan timeout");
        timeoutTimer = new Timer();
        // 20 * 1000 gives a delay of 20000 ms, after which ScanTimeoutTask runs once on the
        // Timer's thread.
        timeoutTimer.schedule(new ScanTimeoutTask(this), (long) (20 * 1000));
    }

    @SuppressLint("MissingPermission")
    final void onScanFinished(ScanResult device, int errorCode) {

        LogUtils.i("SimpleScanner", "enter receive scan result, result code is " + errorCode);

        // The timer is cancelled first, so the timeout cannot fire for a scan that has already
        // ended another way.
        removeScanTimer();
        unregisterSwitchReceiver();

        // The scan is stopped only when a scanner exists and Bluetooth is enabled.
        if (BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() != null && BleTool.isBleEnable(context)) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        }

        // The callback is null only if startScan has never run on this instance.
        if (callback != null) {
            callback.onDeviceFound(device, errorCode);
        }
    }

    private void removeScanTimer() {
        LogUtils.i("SimpleScanner", "enter remove scan timeout");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // Nulling the timer lets a later onScanFinished call skip the cancel.
            timeoutTimer = null;
        }
    }

    private void registerBleSwitchReceiver() {
        LogUtils.d("SimpleScanner", "enter ble connector base registerBleSwitchReceiver");
        IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        try {
            // A failure to register is logged and swallowed, and the scan goes ahead without the
            // off-switch notice.
            context.registerReceiver(bleSwitchReceiver, intent);
        } catch (Exception e) {
            LogUtils.e("SimpleScanner", "catch error when register BleSwitchReceiver : " + e.getCause());
        }
    }

    private void unregisterSwitchReceiver() {
        LogUtils.d("SimpleScanner", "enter ble connector base unRegisterBleSwitchReceiver");
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which this catch absorbs, for example when the scan ends more than once.
            context.unregisterReceiver(bleSwitchReceiver);
        } catch (Exception e) {
            LogUtils.i("SimpleScanner", "catch error when unregister BleSwitchReceiver : " + e.getCause());
        }
    }

    private final BroadcastReceiver bleSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0. Only STATE_OFF ends the scan, and every other state
                // change is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    onScanFinished(null, 4001);
                }
            }
        }
    };

    /**
     * On a match, device is non-null and errorCode is 0. Every failure path passes a null device.
     */
    public interface ScanResultListener {
        void onDeviceFound(ScanResult device, int errorCode);
    }
}
