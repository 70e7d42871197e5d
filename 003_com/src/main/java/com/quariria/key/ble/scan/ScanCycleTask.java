/*
 * Runs one scan round on the Timer thread. It checks the context and Bluetooth, builds the filters
 * and settings, schedules the end of the round and starts the scan with the shared callback. A
 * missing context (101) or disabled Bluetooth (102) reports a failure and cancels the whole cycle.
 * A missing scanner (103) only reports, so the next tick tries again.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.BleTool;
import com.quariria.key.util.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

final class ScanCycleTask extends TimerTask {

    private BleConnectManager scanner;

    ScanCycleTask(BleConnectManager scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {

        DLog.d("TBleScanner", "单个周期性任务开始");

        DLog.d("TBleScanner", "准备扫描蓝牙");

        if (null == scanner.context.get()) {
            DLog.d("TBleScanner", "context is null");
            scanner.callback.onScanFailed(101);
            scanner.cancelTimer();
            return;
        }

        if (BleTool.isBleNotEnable(scanner.context.get())) {

            DLog.e("TBleScanner", "stop scan cause of ble not enable");
            scanner.callback.onScanFailed(102);
            scanner.cancelTimer();
            return;
        }

        // Android matches a result when any filter in the list matches, so devices with either
        // service UUID are reported.
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(SDKConfigManager.getBleServiceUUID())).build();
        scanFilters.add(scanFilter);
        ScanFilter scanFilterForStb = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(SDKConfigManager.getStbBleServiceUUID())).build();
        scanFilters.add(scanFilterForStb);
        ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder();
        scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        // Legacy-only advertisements are requested on Android O and later, where the builder
        // offers setLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanSettingBuilder.setLegacy(true);
        }
        ScanSettings scanSettings = scanSettingBuilder.build();

        BluetoothLeScanner leScanner = BleTool.getBluetoothLeScanner(scanner.context.get());
        if (leScanner == null) {
            DLog.e("TBleScanner", "stop scan cause of no BluetoothLeScanner");
            scanner.callback.onScanFailed(103);
            return;
        }

        try {

            // 5秒后发送256结束本轮扫描
            if (scanner.handler.hasMessages(256)) {
                scanner.handler.removeMessages(256);
            }
            scanner.handler.sendEmptyMessageDelayed(256, 5000L);

            // startAll is called on the callback before the platform scan begins delivering
            // results.
            scanner.callback.startAll();
            leScanner.startScan(scanFilters, scanSettings, scanner.callback);
        } catch (Exception e) {
            // Failures are only logged; the stop message is already posted, so the round still
            // ends.
            DLog.e("TBleScanner", "stop scan cause of " + e.toString());
        }
    }
}
