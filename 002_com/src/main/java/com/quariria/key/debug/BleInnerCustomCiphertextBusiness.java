/*
 * Sends one of two fixed three-byte commands, chosen by a boolean, to a vehicle over BLE as an
 * encrypted custom request, and reports the outcome to a QuaririaCallback. enableCalibrateDebug
 * picks the payload, then chooses the PKI or non-PKI request type from the vehicle's properties.
 * The matching private sender checks the callback, the SDK init status and the vehicle connection
 * before handing the request to the per-VIN data sender. In both senders a write or receive
 * failure ends in onError, and a response whose result equals -13 ends in onSuccess.
 */
package com.quariria.key.debug;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

public class BleInnerCustomCiphertextBusiness {

    private static final String TAG = "BleInnerCustomCiphertextBusiness";

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static BleInnerCustomCiphertextBusiness instance = new BleInnerCustomCiphertextBusiness();

    private BleInnerCustomCiphertextBusiness() {
    }

    public static BleInnerCustomCiphertextBusiness getInstance() {
        return instance;
    }

    /**
     * The flag picks between two payloads that differ only in their first byte. The vehicle lookup
     * for the PKI test runs here, before the senders' init and connection checks, so those checks
     * do not guard it.
     */
    public void enableCalibrateDebug(final String vin, boolean enable, final QuaririaCallback quaririaCallback) {
        byte[] data;

        if (enable) {
            data = new byte[] { 0x03, 0x01, 0x00 };
        } else {
            data = new byte[] { 0x04, 0x01, 0x00 };
        }

        // PKI vehicles need the PKI request class and its matching response type; both branches
        // send the same payload.
        if(ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
            BlePKIInnerCustomCiphertextRequest bleInnerCustomCiphertextRequest = new BlePKIInnerCustomCiphertextRequest(vin, data);
            setPKICiphertextBleConfig(vin, bleInnerCustomCiphertextRequest, quaririaCallback);
        }else{
            BleInnerCustomCiphertextRequest bleInnerCustomCiphertextRequest = new BleInnerCustomCiphertextRequest(vin, data);
            setCiphertextBleConfig(vin, bleInnerCustomCiphertextRequest, quaririaCallback);
        }
    }

    private void setCiphertextBleConfig(final String vin, BleInnerCustomCiphertextRequest bleInnerCustomCiphertextRequest,
                                        final QuaririaCallback quaririaCallback) {

        // A null callback throws at once, because every later outcome, including the init and
        // connection checks, is delivered only through it.
        if (null == quaririaCallback) {
            throw new IllegalArgumentException("You must set callback");
        }

        // Any init status other than 0 stops here with error 1010, and nothing is sent.
        if (InitBusiness.getInstance().getInitStatus() != 0) {
            quaririaCallback.onError(new QuaririaException(1010));
            return;
        }

        // Only connection status 0 lets the send go ahead; any other value reports 4006.
        int connectionStatus = VehicleConnectManager.getInstance().get(vin)
                .getVehicleConnectionStatus(vin);
        if (connectionStatus != 0) {
            quaririaCallback.onError(new QuaririaException(4006));
            return;
        }

        // The outcome arrives through two callbacks: the write callback reports only failures, and
        // a successful write just logs and leaves the result to the receive callback's answer from
        // the vehicle.
        BleDataSenderManager.getInstance().get(vin).send(
                BleConnectManager.getInstance().getBleDevice(vin),
                bleInnerCustomCiphertextRequest, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(TAG, "onWriteFailure" + exception.toString());
                        // A write failure reports 3002 together with the BLE exception's
                        // description.
                        quaririaCallback.onError(new QuaririaException(3002, exception.getDescription()));
                    }

                }, new BleOnReceiveCallback<BleInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BleInnerCustomCiphertextResponse data,
                                          BleWholeProtocol wholeProto) {
                        LogUtils.d(TAG, "onReceive" + ByteTools.hexBytes2String(data.getData()));
                        // -13 is the only result treated as success; any other result becomes
                        // error code 1, carrying no detail from the response.
                        if (data.getResult() == -13) {
                            quaririaCallback.onSuccess();
                        } else {
                            quaririaCallback.onError(new QuaririaException(1));
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                        LogUtils.d(TAG, "onFail : " + exception.toString());
                        // A receive-side failure is reduced to error code 1, and the exception is
                        // only logged.
                        quaririaCallback.onError(new QuaririaException(1));
                    }
                });

    }
    /**
     * Runs the same checks and flow as setCiphertextBleConfig for the PKI request and response
     * types, except that a write failure reports 3002 without the exception's description.
     */
    private void setPKICiphertextBleConfig(final String vin, BlePKIInnerCustomCiphertextRequest bleInnerCustomCiphertextRequest,
                                           final QuaririaCallback quaririaCallback) {

        if (null == quaririaCallback) {
            throw new IllegalArgumentException("You must set callback");
        }

        if (InitBusiness.getInstance().getInitStatus() != 0) {
            quaririaCallback.onError(new QuaririaException(1010));
            return;
        }

        int connectionStatus = VehicleConnectManager.getInstance().get(vin)
                .getVehicleConnectionStatus(vin);
        if (connectionStatus != 0) {
            quaririaCallback.onError(new QuaririaException(4006));
            return;
        }

        BleDataSenderManager.getInstance().get(vin).send(
                BleConnectManager.getInstance().getBleDevice(vin),
                bleInnerCustomCiphertextRequest, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(BleInnerCustomCiphertextBusiness.class, "onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(BleInnerCustomCiphertextBusiness.class, "onWriteFailure" + exception.toString());
                        quaririaCallback.onError(new QuaririaException(3002));
                    }

                }, new BleOnReceiveCallback<BlePKIInnerCustomCiphertextResponse>() {
                    @Override
                    public void onReceive(BlePKIInnerCustomCiphertextResponse data,
                                          BleWholeProtocol wholeProto) {
                        LogUtils.d(BleInnerCustomCiphertextBusiness.class, "onReceive" + ByteTools.hexBytes2String(data.getData()));
                        if (data.getResult() == -13) {
                            quaririaCallback.onSuccess();
                        } else {
                            quaririaCallback.onError(new QuaririaException(1));
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                        LogUtils.d(BleInnerCustomCiphertextBusiness.class, "onFail : " + exception.toString());
                        quaririaCallback.onError(new QuaririaException(1));
                    }
                });

    }

}
