/*
 * Adapts SimpleScanner's two-argument callback into a ScanOutcome for a BleScanner.ScanListener.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.le.ScanResult;

import com.quariria.key.ble.scan.BleScanner.ScanListener;
import com.quariria.key.ble.scan.BleScanner.ScanOutcome;

/**
 * 扫描转发器
 */
final class ScanForwarder implements SimpleScanner.ScanResultListener {
    private ScanListener listener;
    private ScanOutcome wrap;

    ScanForwarder(ScanOutcome wrap, ScanListener listener) {
        this.wrap = wrap;
        this.listener = listener;
    }

    @Override
    public final void onDeviceFound(ScanResult device, int errorCode) {
        // The same wrap object is reused, so each callback overwrites both of its fields and the
        // listener gets that shared object, not a copy.
        wrap.setScanResult(device);
        wrap.setErrorCode(errorCode);
        listener.onScanComplete(wrap);
    }
}
