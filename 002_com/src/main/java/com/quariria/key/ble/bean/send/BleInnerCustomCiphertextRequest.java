/*
 * Encrypts caller bytes for the SDK-internal ciphertext custom channel. proto2byte passes the
 * payload and VIN to DKTAHelper.packageCmd and returns the result. On a failed result or an
 * exception it logs the problem and returns an empty array. It registers version 1 message ID 7
 * and implements no resend manager.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * <p>
 * 内部密文自定义通道请求
 * 仅限本地SDK使用，不会暴露给App
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(version = 1, messageId = 7),
        responseClass = BleInnerCustomCiphertextResponse.class,
        description = "内部密文自定义通道，一问一答，仅限SDK业务使用，不可暴露给App"
)
public class BleInnerCustomCiphertextRequest implements IBaseProtocol {

    private byte[] data;
    private String vin;

    public BleInnerCustomCiphertextRequest(String vin, byte[] data) {
        this.vin = vin;
        // The stored array is whatever ByteTools.cloneBytes returns for the argument.
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        // A null payload is replaced by one zero byte, which stays in the field for later calls.
        if (null == data) {
            data = new byte[1];
            data[0] = 0;
        }

        // This stays empty unless packaging succeeds, so callers see a zero-length array on
        // failure.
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
}
