/*
 * Sends one custom data payload to a vehicle over Bluetooth LE and reports the result to a
 * listener. sendCustomData stores the request and listener in fields that the write callback and
 * the three receive callbacks read later. It then picks a plaintext, ciphertext or PKI ciphertext
 * request from the request's cipher flag and the connected vehicle's key policy. Finally it hands
 * the request to the BleDataSender registered for the VIN. Because the fields are shared, a second
 * call made before the first one finishes changes what the pending callbacks report.
 */
package com.quariria.key.business.sender;

import android.text.TextUtils;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BleCustomPlaintextRequest;
import com.quariria.key.ble.bean.send.BlePKICustomCiphertextRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.registry.BleSenderRegistry;

/**
 * 发送自定义指令
 */
public final class CustomDataSender {
    QuaririaVehicleCustomData customData;
    VehicleCustomDataListener listener;

    /**
     * A null listener throws. An invalid or null request fails with code 3000 without sending. A
     * write failure reports 3002, and a reply or receive failure comes through the chosen receive
     * callback.
     */
    public final void sendCustomData(QuaririaVehicleCustomData quaririaVehicleCustomData, VehicleCustomDataListener vehicleCustomDataListener) {
        // These are stored before any check, so even a call that then throws replaces the state
        // the callbacks read.
        customData = quaririaVehicleCustomData;
        listener = vehicleCustomDataListener;
        String vin = quaririaVehicleCustomData == null ? null : quaririaVehicleCustomData.getVin();
        if (listener == null)
            throw new IllegalArgumentException("You must set listener");
        if (customData == null || customData.isInvalid()) {
            (listener == null ? new VehicleCustomDataListener() : listener).onFailure(new QuaririaVehicleCustomDataResponse()
                    .init(customData), new QuaririaException(3000));
            return;
        }
        IBaseProtocol request;
        BleOnReceiveCallback notifyListener;
        if (quaririaVehicleCustomData.isCipher()) {
            boolean modePKI = false;
            // The key policy is read from the vehicle connector registered for this VIN in
            // VehicleConnectManager. A null property leaves PKI off.
            QuaririaVehicleProperty ivp = ((VehicleConnector) VehicleConnectManager.getInstance().get(vin)).getVehicleProperty();
            if (ivp != null) {
                modePKI = ivp.getVehicleSecureKeyPolicy() == 2 ? true : false;
            }
            if (modePKI) {
                request = new BlePKICustomCiphertextRequest(quaririaVehicleCustomData.getVin(), quaririaVehicleCustomData.getCustomData());
                notifyListener = pkiCallback;
            } else {
                request = new BleCustomCiphertextRequest(quaririaVehicleCustomData.getVin(), quaririaVehicleCustomData.getCustomData());
                notifyListener = ciphertextCallback;
            }
        } else {
            // The plaintext request carries only the data and no VIN, while both cipher requests
            // take the VIN.
            request = new BleCustomPlaintextRequest(quaririaVehicleCustomData.getCustomData());
            notifyListener = plaintextCallback;
        }
        ((BleDataSender) BleSenderRegistry.getInstance().get(vin)).send(
                TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin),
                request, writeCallback, notifyListener);
    }

    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i("CustomDataSender", "writeCustomData onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            LogUtils.i("CustomDataSender", "writeCustomData onWriteFailure " + exception.toString());
            VehicleCustomDataListener listener = CustomDataSender.this.listener == null
                    ? new VehicleCustomDataListener() : CustomDataSender.this.listener;
            listener.onFailure(new QuaririaVehicleCustomDataResponse().init(customData), new QuaririaException(3002));
        }
    };

    /**
     * Each sender builds its own three receive callbacks, which hold a reference back to this
     * instance and its shared fields.
     */
    private BleOnReceiveCallback<BleCustomCiphertextResponse> ciphertextCallback = new CiphertextCallback(this);

    private BleOnReceiveCallback<BlePKICustomCiphertextResponse> pkiCallback = new PkiCiphertextCallback(this);

    private BleOnReceiveCallback<BleCustomPlaintextResponse> plaintextCallback = new PlaintextCallback(this);

}
