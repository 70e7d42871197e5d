package com.quariria.key.compat.stone.business.blebusiness.callback;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;

/**
 * Callbacks for BLE pairing, connection, disconnection and device info of a vehicle, identified by
 * its VIN.
 */
public interface BleConnectCallback {

    /**
     * 配对码返回
     *
     * @param vin
     * @param pairCode
     */
    void onBlePairCodeReturn(String vin, String pairCode);

    /**
     * Reports whether pairing with the vehicle succeeded.
     */
    void onBlePairResult(String vin, boolean isPair);

    /**
     * 连接成功回调
     *
     * @param bleDevice
     * @param vin
     * @param version
     */
    void onBleConnectSuccess(BleDevice bleDevice, String vin, String version);

    /**
     * 连接失败回调
     *
     * @param errorCode
     */
    void onBleConnectFailure(int errorCode);

    /**
     * 连接断开回调
     *
     * @param isActiveDisConnected
     */
    void onBleDisconnect(String vin, boolean isActiveDisConnected, int gattStatus);

    void onBleDeviceInfoUpdate(QuaririaBleDevice bleDevice);
}
