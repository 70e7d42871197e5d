/*
 * Receives scan hits, scan failures and connection-state changes from BleService.
 */
package com.quariria.key.multi.business.core.callback;

import android.bluetooth.le.ScanResult;

public interface DKConnectCallback {

    void onScanResult(ScanResult result);

    void onScanFailed();

    void onConnectResult(int state);

}
