package com.quariria.key.compat.stone.business.listener;

import android.bluetooth.le.ScanResult;

import com.quariria.key.compat.stone.callback.EventCallback;

/**
 * Deprecated scan callback; deviceName is the vehicle identity name parsed from the scan, not
 * necessarily the Bluetooth device name.
 */
@Deprecated
public interface BleScanListener extends EventCallback {

    /**
     * 扫描到结果
     * @param scanResult 扫描到的蓝牙对象
     * @param deviceName 扫描到的车辆身份名称
     */
    void onScanResult(ScanResult scanResult, String deviceName);

    /**
     * 扫描失败
     * @param errorCode 错误码
     */
    void onScanFailed(int errorCode);
}
