/*
 * Sends a three-byte switch command to a connected vehicle over BLE and reports the device's
 * answer through a QuaririaCallback. The vehicle's connector from VehicleConnectionPool picks the
 * message type: a secure key policy of 2 selects the PKI request and response classes, and any
 * other case selects the plain inner ones. Both branches then run the same checks and send through
 * the BleDataSender that BleDeviceFactory holds for the vin. Write failures, protocol failures and
 * device replies are turned into error codes or success.
 */
package com.quariria.key.custom;

import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.client.exception.WriteError;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;

public class CustomCiphertextBusiness {

    /**
     * Eagerly created singleton. The private constructor keeps getInstance as the only way to
     * reach it.
     */
    private static CustomCiphertextBusiness INSTANCE = new CustomCiphertextBusiness();

    private CustomCiphertextBusiness(){}

    public static CustomCiphertextBusiness getInstance(){
        return INSTANCE;
    }


    /**
     * The payload's first byte is 0x03 to enable and 0x04 to disable, followed by 0x01 and 0x00.
     * The result arrives asynchronously through the callback, and errors found before sending are
     * reported on the calling thread.
     */
    public final void sendCustomCiphertext(String vin, boolean enable, final QuaririaCallback callback){

        byte[] data;
        if (enable) {
            data = new byte[]{(byte)0x03, (byte) 0x01, (byte) 0x00};
        }else {
            data = new byte[]{(byte)0x04, (byte) 0x01, (byte) 0x00};
        }

        // The flag is true only when a connector and its property both exist and the policy equals
        // 2. A missing connector therefore takes the plain branch, which then reports 4006.
        boolean isPoliceVehicle = false;
        // The connector lookup runs before the callback and init checks; a missing connector yields
        // no property here.
        VehicleConnector connector = (VehicleConnector) VehicleConnectionPool.getInstance().get(vin);
        QuaririaVehicleProperty property = connector == null ? null : connector.getVehicleProperty();
        if (property != null && property.getVehicleSecureKeyPolicy() == 2)
        {
            isPoliceVehicle = true;
        }
        if (isPoliceVehicle) {
            BlePKIInnerCustomCiphertextRequest request = new BlePKIInnerCustomCiphertextRequest(vin, data);
            // A null callback throws before any state check, so a missing callback is never
            // silently ignored.
            if (callback == null) {
                throw new IllegalArgumentException("You must set callback");
            }
            // Any SDK state other than 0 reports 1010 and sends nothing.
            if (InitBusiness.getInstance().getState() != 0) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            // Only a connector whose status for this vin is 0 lets the send go ahead. No
            // connector, or any other status, reports 4006.
            if (connector == null || connector.getConnectStatus(vin) != 0) {
                callback.onError(new QuaririaException(4006));
                return;
            }
            BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
            // An empty vin passes a null connection to the sender. Otherwise the connection comes
            // from the BleBizConnector registered for the vin in BleEventDispatcher.
            sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(), request, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    // A successful write only logs. The callback fires later, when the protocol
                    // reply or failure arrives.
                    LogUtils.d(CustomCiphertextBusiness.class, "onWriteSuccess");
                }

                @Override
                public void onWriteFailure(WriteError exception) {
                    LogUtils.d(CustomCiphertextBusiness.class, "onWriteFailure" + exception.toString());
                    // This branch reports 3002 without the write error's description.
                    callback.onError(new QuaririaException(3002));
                }
            }, new BleProtocolListener() {
                @Override
                public void onFail(BleException exception) {
                    LogUtils.d(CustomCiphertextBusiness.class, "onFail : " + exception.toString());
                    // Any protocol-level failure is reported as the generic code 1.
                    callback.onError(new QuaririaException(1));
                }

                @Override
                public void onReceive(Object message, BleWholeProtocol originResponse) {
                    BlePKIInnerCustomCiphertextResponse response = (BlePKIInnerCustomCiphertextResponse) message;
                    LogUtils.d(CustomCiphertextBusiness.class, "onReceive" + ByteTools.hexBytes2String(response.getData()));
                    // The device signals success with result -13. Any other result is reported as
                    // code 1.
                    if (response.getResult() == -13) {//返回-13
                        callback.onSuccess();
                    } else {
                        callback.onError(new QuaririaException(1));
                    }
                }
            });
        }else{
            // Same flow as the PKI branch. The differences are the request and response classes,
            // the log tag, and a 3002 error that carries the write error's description.
            BleInnerCustomCiphertextRequest request = new BleInnerCustomCiphertextRequest(vin, data);
            if (callback == null) {
                throw new IllegalArgumentException("You must set callback");
            }
            if (InitBusiness.getInstance().getState() != 0) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            if (connector == null || connector.getConnectStatus(vin) != 0) {
                callback.onError(new QuaririaException(4006));
                return;
            }
            BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
            sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(), request, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    LogUtils.d("BleInnerCustomCiphertextBusiness", "onWriteSuccess");
                }

                @Override
                public void onWriteFailure(WriteError exception) {
                    LogUtils.d("BleInnerCustomCiphertextBusiness", "onWriteFailure" + exception.toString());
                    // The WriteError description is passed into the exception so the caller can
                    // see why the write failed.
                    callback.onError(new QuaririaException(3002, exception.getDescription()));
                }
            }, new BleProtocolListener() {
                @Override
                public void onFail(BleException exception) {
                    LogUtils.d("BleInnerCustomCiphertextBusiness", "onFail : " + exception.toString());
                    callback.onError(new QuaririaException(1));
                }

                @Override
                public void onReceive(Object message, BleWholeProtocol originResponse) {
                    BleInnerCustomCiphertextResponse response = (BleInnerCustomCiphertextResponse) message;
                    LogUtils.d("BleInnerCustomCiphertextBusiness", "onReceive" + ByteTools.hexBytes2String(response.getData()));
                    // As in the PKI branch, -13 is the only result that counts as success.
                    if (response.getResult() == -13) {//返回-13
                        callback.onSuccess();
                    } else {
                        callback.onError(new QuaririaException(1));
                    }
                }
            });
        }
    }



}
