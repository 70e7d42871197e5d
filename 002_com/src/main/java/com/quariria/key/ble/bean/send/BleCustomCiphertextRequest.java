/*
 * Packages caller bytes for the ciphertext custom channel used by the app. proto2byte passes the
 * payload and VIN to DKTAHelper.packageCmd and returns the packaged bytes. If packaging fails or
 * throws, it logs the problem and returns an empty array. Only sending is implemented, and
 * getResendManager supplies a lazily created manager whose receive callback is empty.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleCustomCiphertextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * <p>
 * 密文自定义通道请求
 * 本地有加密处理，暴露给App使用
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(version = 1, messageId = -31),
        responseClass = BleCustomCiphertextResponse.class,
        description = "密文自定义通道，一问一答，暴露给App使用"
)
public class BleCustomCiphertextRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;
    private String vin;

    public BleCustomCiphertextRequest(String vin, byte[] data) {
        this.vin = vin;
        // The stored array is whatever ByteTools.cloneBytes returns for the argument.
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
    }

    @Override
    public byte[] proto2byte() {
        // A null payload is sent as a single zero byte, and that replacement stays in the field
        // for later calls.
        if (null == data) {
            data = new byte[1];
            data[0] = 0;
        }

        // This stays zero-length unless packageCmd reports success, so both a failed result and an
        // exception return an empty array.
        byte[] enData = new byte[0];

        try {
            ResponseConfig responseConfig = DKTAHelper.getInstance().packageCmd(vin, data);
            if (responseConfig.isSuccess()) {
                enData = (byte[]) responseConfig.getResData();
            } else {
                LogUtils.e(this, "package custom data failed " + responseConfig.toString());
            }
        } catch (Exception ex) {
            LogUtils.e(this, "package custom data error " + ex.toString());
        }

        return enData;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };
        }
        // These two values are applied on every call, not only at creation, so they overwrite
        // anything set on the returned manager since the previous call.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5000L);

        return resendManager;
    }
}
