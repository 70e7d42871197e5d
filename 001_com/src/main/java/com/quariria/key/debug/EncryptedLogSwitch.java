/*
 * Sends an encrypted log on/off command to a connected vehicle: {0x03, 0x01, 0x00} to enable or
 * {0x04, 0x01, 0x00} to disable. The vehicle's secure key policy chooses between a PKI and a plain
 * ciphertext request, and each has its own write callback and response listener. Both branches
 * check the callback, the init status and the connection status in the same order before sending
 * through the sender registered for the BLE key.
 */
package com.quariria.key.debug;

import android.text.TextUtils;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleSenderRegistry;

public class EncryptedLogSwitch {

    /**
     * Eagerly created singleton with no state of its own.
     */
    private static EncryptedLogSwitch instance = new EncryptedLogSwitch();

    private EncryptedLogSwitch() {

    }

    public static EncryptedLogSwitch getInstance() {
        return instance;
    }

    /**
     * 设置密文日志开关
     *
     * @param bleKey BLE设备的key
     * @param isEnable true-启用；false-禁用。
     * @param quaririaCallback 回调
     */
    public void setLogSwitchEncrypted(String bleKey, boolean isEnable, QuaririaCallback quaririaCallback) {
        byte[] data;
        if (isEnable) {
            data = new byte[]{0x03, 0x01, 0x00};
        } else {
            data = new byte[]{0x04, 0x01, 0x00};
        }

        // The vehicle property comes from the connector registered for bleKey; a null property
        // selects the plain ciphertext path.
        VehicleConnector connector = VehicleConnectManager.getInstance().get(bleKey);
        QuaririaVehicleProperty property = connector.getVehicleProperty();
        // For example, policy 2 takes the PKI branch, while policy 1 or a null property takes the
        // plain branch.
        boolean usePki = property != null && property.getVehicleSecureKeyPolicy() == 2;

        // 安全密钥策略为2时发送PKI密文报文，否则发送普通密文报文
        if (usePki) {
            BlePKIInnerCustomCiphertextRequest request = new BlePKIInnerCustomCiphertextRequest(bleKey, data);
            // Checks run in this order: a null callback throws IllegalArgumentException, a nonzero
            // init status reports 1010, and a nonzero connection status reports 4006. The request
            // is sent only when all three pass.
            if (quaririaCallback == null) {
                throw new IllegalArgumentException("You must set callback");
            } else {
                InitBusiness.getInstance();
                if (InitBusiness.getInstance().getInitStatus() != 0) {
                    quaririaCallback.onError(new QuaririaException(1010));
                    return;
                } else if (VehicleConnectManager.getInstance().get(bleKey).getVehicleConnectionStatus(bleKey) != 0) {
                    quaririaCallback.onError(new QuaririaException(4006));
                } else {
                    // PKI replies go to PkiCiphertextResponseListener, and write failures go to
                    // PkiWriteCallback, which reports 3002.
                    BleDataSender sender = BleSenderRegistry.getInstance().get(bleKey);
                    sender.send(TextUtils.isEmpty(bleKey) ? null : BleConnectManager.getInstance().getBleDevice(bleKey),
                            request, new PkiWriteCallback(quaririaCallback), new PkiCiphertextResponseListener(quaririaCallback));
                }
            }
        } else {
            BleInnerCustomCiphertextRequest request = new BleInnerCustomCiphertextRequest(bleKey, data);
            // Same check order as the PKI branch.
            if (quaririaCallback == null) {
                throw new IllegalArgumentException("You must set callback");
            } else {
                InitBusiness.getInstance();
                if (InitBusiness.getInstance().getInitStatus() != 0) {
                    quaririaCallback.onError(new QuaririaException(1010));
                    return;
                } else if (VehicleConnectManager.getInstance().get(bleKey).getVehicleConnectionStatus(bleKey) != 0) {
                    quaririaCallback.onError(new QuaririaException(4006));
                } else {
                    // The plain path uses CiphertextWriteCallback and CiphertextResponseListener;
                    // an empty key passes a null device.
                    BleDataSender sender = BleSenderRegistry.getInstance().get(bleKey);
                    sender.send(TextUtils.isEmpty(bleKey) ? null : BleConnectManager.getInstance().getBleDevice(bleKey),
                            request, new CiphertextWriteCallback(quaririaCallback), new CiphertextResponseListener(quaririaCallback));
                }
            }
        }
    }
}
