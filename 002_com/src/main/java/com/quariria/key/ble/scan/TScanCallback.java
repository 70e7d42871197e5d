/*
 * Receives a target's outcome: a matching result along with the target's mac, or a TScanErrorCode
 * failure code.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.le.ScanResult;

/**
 * 扫描回调
 */
public interface TScanCallback {
    void onScanResult(ScanResult scanResult, String mac);

    void onScanFailed(int errorCode);
}
