/*
 * Decrypts ciphertext the vehicle sent over its UDP channel and forwards the plaintext to the
 * global connection listener. The VIN's connector from VehicleConnectionPool supplies a key-policy
 * value that selects DKTAHelper.updateKey or sendKeyData. The result must be successful and hold a
 * byte array. Empty input is logged and returns, and every exception is caught and logged, so
 * nothing reaches the caller.
 */
package com.quariria.key.ble.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.delegate.ConnectGlobalDelegate;

public final class VehicleUdpCiphertextProcessor {

    public static void process(String vin, BleWholeProtocol BleWholeProtocol) {

        try {
            BleVehicleUDPCiphertextResponse bleVehicleUdp = (BleVehicleUDPCiphertextResponse) BleWholeProtocol.getProto();
            if (null == bleVehicleUdp.getData() || bleVehicleUdp.getData().length == 0) {
                LogUtils.e("BleVehicleUdpCiphertextProcessor", "VehicleUdpCiphertext is empty");
                return;
            }
            // Assumes a connector is registered for this VIN; if get returns null, the
            // NullPointerException on the next line is caught and logged.
            VehicleConnector connector = VehicleConnectionPool.getInstance().get(vin);
            boolean isNewKeyAgreementProtocol = false;
            QuaririaVehicleProperty vehicleProperty = connector.getVehicleProperty();
            // Policy value 2 selects updateKey; a missing property or any other value falls back
            // to sendKeyData.
            if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
                isNewKeyAgreementProtocol = true;
            }
            Result parseRes;
            if (isNewKeyAgreementProtocol) {
                parseRes = DKTAHelper.getInstance().updateKey(vin, bleVehicleUdp.getData());
            } else {
                parseRes = DKTAHelper.getInstance().sendKeyData(vin, bleVehicleUdp.getData());
            }
            // The instanceof test also rejects a null data field, so the listener only receives
            // non-null byte arrays; failures are thrown so the catch logs them with the Result's
            // error text.
            if (!parseRes.isSuccess() || !(parseRes.getData() instanceof byte[])) {
                Exception e = new Exception("解密失败," + parseRes.getError());
                throw e;
            } else {
                ConnectGlobalDelegate.getInstance().getListener().onReceiveDataFromPeripheral(vin,
                        (byte[])parseRes.getData());
            }

        } catch (Exception e) {
            LogUtils.e("BleVehicleUdpCiphertextProcessor", "处理车端UDP通道密文数据失败," + e.getMessage());
        }

    }
}
