/*
 * Carries SDK-internal plaintext custom-channel bytes without transforming them. proto2byte
 * returns the stored array, with a single zero byte in place of a null payload, and toString
 * renders the object as JSON through Gson.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

/**
 * <p>
 * 对内明文自定义通道请求
 * 仅限本地SDK使用，不允许直接给App使用
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = 1),
        responseClass = BleInnerCustomPlaintextResponse.class,
        description = "对内明文自定义通道，一问一答，仅限SDK业务使用，不可直接给App使用"
)
public class BleInnerCustomPlaintextRequest implements IBaseProtocol {

    private byte[] data;

    public BleInnerCustomPlaintextRequest(byte[] data) {
        // The array is kept by reference, so the caller's later changes show up in the returned
        // bytes.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        if (null == data) {
            data = new byte[1];
            data[0] = 0;
        }

        return data;
    }

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
