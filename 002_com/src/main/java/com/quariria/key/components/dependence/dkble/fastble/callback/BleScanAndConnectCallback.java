/*
 * Combines connection callbacks with scan callbacks; because it is abstract, it leaves
 * onScanStarted, onScanning and onScanFinished for subclasses.
 */
package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback implements BleScanPresenterImp {

    // on scan finished, with the picked device
    public abstract void onScanFinished(BleDevice scanResult);

    /**
     * Empty by default, so subclasses override it only when needed.
     */
    public void onLeScan(BleDevice bleDevice) {

    }
}
