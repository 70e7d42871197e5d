/*
 * Sends the vehicle certificate to the vehicle over BLE, using key data fetched for the VIN as
 * payload, and reports the result to a QuaririaCallback through SendCertWriteListener and
 * SendCertResponseListener.
 */
package com.quariria.key.cert.installer;

import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.command.BleCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.factory.BleDeviceFactory;

/**
 * do send vehicle cert
 */
public class SendCertActuator {
    /**
     * Log tag shared by the package's send-cert listeners.
     */
    static final String TAG = SendCertActuator.class.getSimpleName();

    /**
     * send vehicle cert
     * @param vin vin 值
     * @param command BleCommand 对象 指示写入什么通道
     * @param callback 业务侧回调
     */
    public final void sendVehicleCert(String vin, BleCommand command,
                                 QuaririaCallback callback) {
        BlePKISendCertRequest sendRequest = new BlePKISendCertRequest();
        sendRequest.setVin(vin);
        Result result = DKTAHelper
            .getInstance().requestKeyByType(vin, 6);
        // The key lookup uses the same type as ClearCertActuator; a failed lookup still sends,
        // with an empty payload.
        byte[] payload = result.isSuccess() ? (byte[]) result.getData() : new byte[0];
        sendRequest.setData(payload);
        BleDataSender bleDataSender = (BleDataSender) BleDeviceFactory.getInstance()
            .get(vin);
        // The reply may lead to an HTTP upload before the callback fires.
        bleDataSender.sendToDevice(command, sendRequest, new SendCertWriteListener(callback),
            new SendCertResponseListener(callback));
    }
}
