/*
 * Sends a custom data payload to a connected vehicle over BLE and reports the reply to a
 * VehicleCustomDataListener. onStart stores the payload and listener in fields and rejects invalid
 * data with error 3000. It then picks one of three request/response pairs: PKI ciphertext when the
 * payload is cipher and the vehicle property is PKI, plain ciphertext when cipher but not PKI, and
 * plaintext otherwise. The shared write callback reports a failed write as error 3002, while the
 * matching receive callback reports the vehicle's answer or wraps the BLE error. The callbacks
 * read the stored fields when they fire. As a result, a second onStart on the same instance
 * replaces the payload and listener that any pending callback will report to.
 */
package com.quariria.key.business.command;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BleCustomPlaintextRequest;
import com.quariria.key.ble.bean.send.BlePKICustomCiphertextRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.protocol.BleDataSenderManager;

/**
 * Note: 自定义数据发送者
 */
public class CustomDataSender {

    private final static String TAG = "CustomDataSender";

    /**
     * Set by onStart and read by every callback when it fires; each response passed to the
     * listener is built from it.
     */
    private QuaririaVehicleCustomData customData;
    private VehicleCustomDataListener customDataListener;

    private QuaririaVehicleCustomData getCustomData() {
        return customData;
    }

    private void setCustomData(QuaririaVehicleCustomData customData) {
        this.customData = customData;
    }

    /**
     * Falls back to a fresh default listener when none is stored, so callbacks never call through
     * a null reference.
     */
    private VehicleCustomDataListener getCustomDataListener() {
        if (null == customDataListener) {
            return new VehicleCustomDataListener();
        }
        return customDataListener;
    }

    private void setCustomDataListener(VehicleCustomDataListener customDataListener) {
        this.customDataListener = customDataListener;
    }

    /**
     * Builds a new response on every call. The object logged and the object delivered in a receive
     * callback are therefore separate instances built from the same payload.
     */
    private QuaririaVehicleCustomDataResponse getCustomDataResponse() {
        return new QuaririaVehicleCustomDataResponse().init(getCustomData());
    }

    public void onStart(QuaririaVehicleCustomData customData, VehicleCustomDataListener listener) {
        setCustomData(customData);
        setCustomDataListener(listener);
        final String vin = customData.getVin();

        // The listener field is assigned before this check, so a rejected call leaves it null and
        // the fallback listener in effect.
        if (null == listener) {
            throw new IllegalArgumentException("You must set listener");
        }
        // An invalid payload is reported through the listener as error 3000 instead of being
        // thrown, and nothing is sent.
        if (null == getCustomData() || getCustomData().isInvalid()) {
            getCustomDataListener().onFailure(getCustomDataResponse(), new QuaririaException(3000));
            return;
        }

        if (customData.isCipher()) {
            // The PKI check needs a connection entry for this VIN in VehicleConnectManager. Both
            // ciphertext request types take the VIN as well as the data, while the plaintext
            // request takes only the data.
            if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
                BlePKICustomCiphertextRequest request = new BlePKICustomCiphertextRequest(customData.getVin(), customData.getCustomData());
                BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin),
                        request, customDataWriteCallback, customPKICipherReceiveCallback);

            } else {
                BleCustomCiphertextRequest request = new BleCustomCiphertextRequest(customData.getVin(), customData.getCustomData());
                BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin),
                        request, customDataWriteCallback, customCipherReceiveCallback);
            }

        } else {
            BleCustomPlaintextRequest request = new BleCustomPlaintextRequest(customData.getCustomData());
            BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin),
                    request, customDataWriteCallback, customPlainReceiveCallback);
        }

    }

    /**
     * Shared by all three branches. It only logs successful writes, because success is reported
     * when the vehicle's reply reaches a receive callback.
     */
    private BleWriteCallback customDataWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i(TAG, "writeCustomData onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtils.i(TAG, "writeCustomData onWriteFailure " + exception.toString());
            // A write failure is always reported as error 3002; the BLE exception's details only
            // go to the log.
            getCustomDataListener().onFailure(getCustomDataResponse(), new QuaririaException(3002));
        }
    };

    /**
     * The three receive callbacks differ only in response type. On success the payload is copied
     * into a new response. On failure the BleException is wrapped in an QuaririaException.
     */
    private BleOnReceiveCallback<BleCustomCiphertextResponse> customCipherReceiveCallback = new BleOnReceiveCallback<BleCustomCiphertextResponse>() {
        @Override
        public void onReceive(BleCustomCiphertextResponse data, BleWholeProtocol wholeProto) {
            LogUtils.i(TAG, "writeCustomData onReceive " + data.toString() + " , bean: " + getCustomDataResponse());
            // setResponseData is chained onto a fresh response initialised from the stored
            // payload, so the listener gets the payload's fields together with the vehicle's data.
            getCustomDataListener().onSuccess(getCustomDataResponse().setResponseData(data.getData()));
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.i(TAG, "writeCustomData onFail " + exception.toString());
            getCustomDataListener().onFailure(getCustomDataResponse(), new QuaririaException(exception));
        }
    };

    /**
     * Paired with BlePKICustomCiphertextRequest, chosen in onStart when the vehicle property is
     * PKI.
     */
    private BleOnReceiveCallback<BlePKICustomCiphertextResponse> customPKICipherReceiveCallback = new BleOnReceiveCallback<BlePKICustomCiphertextResponse>() {
        @Override
        public void onReceive(BlePKICustomCiphertextResponse data, BleWholeProtocol wholeProto) {
            LogUtils.i(TAG, "writeCustomData onReceive " + data.toString() + " , bean: " + getCustomDataResponse());
            getCustomDataListener().onSuccess(getCustomDataResponse().setResponseData(data.getData()));
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.i(TAG, "writeCustomData onFail " + exception.toString());
            getCustomDataListener().onFailure(getCustomDataResponse(), new QuaririaException(exception));
        }
    };

    /**
     * Paired with BleCustomPlaintextRequest, chosen in onStart for non-cipher payloads.
     */
    private BleOnReceiveCallback<BleCustomPlaintextResponse> customPlainReceiveCallback = new BleOnReceiveCallback<BleCustomPlaintextResponse>() {
        @Override
        public void onReceive(BleCustomPlaintextResponse data, BleWholeProtocol wholeProto) {
            LogUtils.i(TAG, "writeCustomData onReceive " + data.toString() + " , bean: " + getCustomDataResponse());
            getCustomDataListener().onSuccess(getCustomDataResponse().setResponseData(data.getData()));
        }

        @Override
        public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.i(TAG, "writeCustomData onFail " + exception.toString());
            getCustomDataListener().onFailure(getCustomDataResponse(), new QuaririaException(exception));
        }
    };
}
