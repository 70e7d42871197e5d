/*
 * Asks the vehicle over BLE to clear its certificate, attaching key data fetched for the VIN, and
 * reports the result to a QuaririaCallback through the write and response listeners.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.ble.bean.send.BlePKISendClearCertRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.command.BleCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.factory.BleDeviceFactory;

/**
 * do clear vehicle cert
 */
public class ClearCertActuator {
    /**
     * Log tag shared by the package's clear-cert listeners.
     */
    static final String TAG = ClearCertActuator.class.getSimpleName();

    /**
     * 清除车端证书
     * @param vin vin 值
     * @param command BleCommand 对象 指示写入什么通道
     * @param callback 业务侧回调
     */
    public final void clearVehicleCert(String vin, BleCommand command,
                                 QuaririaCallback callback) {
        BlePKISendClearCertRequest sendRequest = new BlePKISendClearCertRequest();
        sendRequest.setVin(vin);
        Result result = DKTAHelper
            .getInstance().requestKeyByType(vin, 6);
        // If the key lookup fails, an empty payload is sent rather than aborting, so the vehicle's
        // reply decides the outcome.
        byte[] payload = result.isSuccess() ? (byte[]) result.getData() : new byte[0];
        sendRequest.setData(payload);
        BleDataSender bleDataSender = (BleDataSender) BleDeviceFactory.getInstance()
            .get(vin);
        // Write errors and the protocol reply both go to the same callback.
        bleDataSender.sendToDevice(command, sendRequest, new ClearCertWriteListener(callback),
            new ClearCertResponseListener(callback));
    }
}
