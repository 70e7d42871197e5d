package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

/**
 * Shared by both scan callbacks; success false means the scan did not begin.
 */
public interface BleScanPresenterImp {
    /**
     * scan Started
     * @param success
     */
    void onScanStarted(boolean success);

    /**
     * when scanning a new bluetooth device
     * @param bleDevice
     */
    void onScanning(BleDevice bleDevice);
}
