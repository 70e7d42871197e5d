package com.quariria.key.components.dependence.dkble.fastble.callback;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

import java.util.List;

/**
 * Ends a scan with the whole result list, not one picked device.
 */
public abstract class BleScanCallback implements BleScanPresenterImp {

    // get list of scan results when scan finished
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    public void onLeScan(BleDevice bleDevice) {

    }
}
