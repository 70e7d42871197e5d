/*
 * Sends a custom data payload to a connected vehicle over BLE and reports the outcome to a
 * VehicleCustomDataListener. sendCustomData stores the data and listener in package-visible
 * fields. It then picks a plaintext, ciphertext or PKI ciphertext request from the data's cipher
 * flag and the vehicle's secure key policy. It passes that request to the device's BleDataSender
 * with a shared write callback and the matching protocol callback. Those callbacks read the stored
 * fields when the reply arrives, so a second call before the first is answered makes the first
 * reply report the second call's data and listener.
 */
package com.quariria.key.business.command;

import android.text.TextUtils;

import com.quariria.key.ble.BleConnection;
import com.quariria.key.ble.BleConnectionManager;
import com.quariria.key.ble.bean.recv.BleCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BleCustomPlaintextRequest;
import com.quariria.key.ble.bean.send.BlePKICustomCiphertextRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.dependence.ble.connect.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.connect.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.listener.VehicleCustomDataListener;

public final class CustomDataSender {
    /**
     * Payload of the most recent call, read by the three protocol callbacks in this package when
     * building responses.
     */
    QuaririaVehicleCustomData customData;
    /**
     * Listener of the most recent call; package-visible so the protocol callbacks can report to
     * it.
     */
    VehicleCustomDataListener listener;

    public final void sendCustomData(QuaririaVehicleCustomData customData,
                                     VehicleCustomDataListener listener) {
        // Both fields are assigned before any check, so even the early failure paths below leave
        // them describing this call.
        this.customData = customData;
        this.listener = listener;
        // The VIN keys every lookup below: the connection pool, the device factory and the
        // connection map.
        String vin = customData.getVin();
        // A null listener is rejected by throwing, after the fields have already been overwritten.
        if (listener == null) {
            throw new IllegalArgumentException("You must set listener");
        }
        // Data that is missing or reports itself invalid gets failure code 3000, and nothing is
        // sent to the device.
        if (this.customData == null || this.customData.isInvalid()) {
            (this.listener == null ? new VehicleCustomDataListener() : this.listener).onFailure(
                    new QuaririaVehicleCustomDataResponse().init(this.customData),
                    new QuaririaException(3000));
            return;
        }
        // Only cipher data on a vehicle whose secure key policy is 2 takes the PKI path; a null
        // vehicle property keeps the ordinary ciphertext request.
        boolean pki = false;
        if (customData.isCipher()) {
            QuaririaVehicleProperty vehicleProperty = ((VehicleConnector) VehicleConnectionPool.getInstance()
                    .get(vin))
                    .getVehicleProperty();
            // secure key policy 2 sends the PKI ciphertext request
            if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
                pki = true;
            }
            if (pki) {
                // The PKI request carries the VIN and payload; an empty VIN sends with a null GATT
                // instead of looking up the connection map.
                BlePKICustomCiphertextRequest blePKICustomCiphertextRequest =
                        new BlePKICustomCiphertextRequest(customData.getVin(),
                                this.customData.getCustomData());
                ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(
                        TextUtils.isEmpty(vin) ? null
                                : ((BleConnection) BleConnectionManager.getConnectionMap().get(vin))
                                .getBluetoothGatt(),
                        blePKICustomCiphertextRequest,
                        writeCallback, pkiCiphertextCallback);
            } else {
                // The ordinary ciphertext request also carries the VIN, unlike the plaintext
                // request below.
                BleCustomCiphertextRequest bleCustomCiphertextRequest =
                        new BleCustomCiphertextRequest(customData.getVin(),
                                this.customData.getCustomData());
                ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(
                        TextUtils.isEmpty(vin) ? null
                                : ((BleConnection) BleConnectionManager.getConnectionMap().get(vin))
                                .getBluetoothGatt(),
                        bleCustomCiphertextRequest,
                        writeCallback, ciphertextCallback);
            }
        } else {
            // Plaintext requests carry only the payload; the VIN is still used to pick the device
            // sender and GATT.
            BleCustomPlaintextRequest bleCustomPlaintextRequest =
                    new BleCustomPlaintextRequest(customData.getCustomData());
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(
                    TextUtils.isEmpty(vin) ? null
                            : ((BleConnection) BleConnectionManager.getConnectionMap().get(vin))
                            .getBluetoothGatt(),
                    bleCustomPlaintextRequest,
                    writeCallback, plaintextCallback);
        }
    }

    /**
     * One write callback is shared by all three request paths, so a write failure is reported the
     * same way whichever request was sent.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.i("CustomDataSender", "writeCustomData onWriteSuccess");
        }

        // A failed write reports code 3002 with a response built from the stored data, distinct
        // from the 3000 validation failure.
        @Override
        public void onWriteFailure(WriteError exception) {
            LogUtils.i("CustomDataSender",
                    "writeCustomData onWriteFailure " + exception.toString());
            (listener == null ? new VehicleCustomDataListener() : listener).onFailure(
                    new QuaririaVehicleCustomDataResponse().init(customData),
                    new QuaririaException(3002));
        }
    };

    /**
     * Field initializers pass this, so each callback is bound to this sender instance from
     * construction on.
     */
    private BleProtocolListener<BleCustomCiphertextResponse> ciphertextCallback =
            new CiphertextCallback(this);

    private BleProtocolListener<BlePKICustomCiphertextResponse> pkiCiphertextCallback =
            new PkiCiphertextCallback(this);

    private BleProtocolListener<BleCustomPlaintextResponse> plaintextCallback =
            new PlaintextCallback(this);
}
