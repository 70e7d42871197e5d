/*
 * No-op implementation of BleConnectCallback in which every callback has an empty body, so a
 * caller can subclass it and override only the events it needs, such as pair-code return, connect
 * success or disconnect.
 */
package com.quariria.key.compat.stone.business.blebusiness.callback;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

public class BleConnectListener implements BleConnectCallback {

    @Override
    public void onBlePairCodeReturn(String vin, String pairCode) {

    }

    @Override
    public void onBlePairResult(String vin, boolean isPair) {

    }

    @Override
    public void onBleConnectSuccess(BleDevice bleDevice, String vin, String version) {

    }

    @Override
    public void onBleConnectFailure(int errorCode) {

    }

    @Override
    public void onBleDisconnect(String vin, boolean isActiveDisConnected, int gattStatus) {

    }

    @Override
    public void onBleDeviceInfoUpdate(QuaririaBleDevice bleDevice) {

    }
}
