/*
 * Decrypts ciphertext the vehicle sends in its UDP-channel BLE message and hands the plaintext to
 * the global vehicle connect listener. handlerProto casts the packet and delegates to
 * onProcessData, which chooses PKI decryption or parseCmd from the vehicle's connection
 * properties. Any failure there surfaces as an exception, which handlerProto logs with its
 * message.
 */
package com.quariria.key.ble.logic.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

public class BleVehicleUdpCiphertextProcessor {

    private static final String TAG = "BleVehicleUdpCiphertextProcessor";

    public synchronized void handlerProto(String vin, BleWholeProtocol wholeProto) {
        try {
            IBaseProtocol proto = wholeProto.getProto();
            onProcessData(vin, (BleVehicleUDPCiphertextResponse) proto);
        } catch (Exception ex) {
            LogUtils.e(TAG, "处理车端UDP通道密文数据失败," + ex.getMessage());
        }
    }

    private void onProcessData(String vin, BleVehicleUDPCiphertextResponse response) throws Exception {
        // Empty payloads are logged and return normally, unlike decryption failures, which throw.
        if (null == response.getData() || response.getData().length == 0) {
            LogUtils.e(TAG, "VehicleUdpCiphertext is empty");
        } else {
            ResponseConfig responseConfig;
            // The connection registered for this vin decides the path: PKI vehicles use
            // pkiDecrypt, and all others use parseCmd.
            if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
                responseConfig = DKTAHelper.getInstance().pkiDecrypt(vin, response.getData());
            } else {
                responseConfig = DKTAHelper.getInstance().parseCmd(vin, response.getData());
            }

            // Only a successful result whose data is a byte array is forwarded. Anything else
            // throws with the result's description, which handlerProto then logs.
            if (responseConfig.isSuccess() && responseConfig.getResData() instanceof byte[]) {
                ConnectGlobalDelegate.getIns().getVehicleConnectListener().onReceiveDataFromPeripheral(vin, (byte[])responseConfig.getResData());
            } else {
                throw new Exception("解密失败," + responseConfig.getDescription());
            }
        }
    }


}
