/*
 * Decodes a calibration-parameter upload frame on message id 18: every byte from protoIndex onward
 * is PKI-decrypted with the VIN and kept as data. It implements IBaseProtocol directly, so there
 * is no base-class parsing and no six-byte skip, and it only reads frames.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * 车端手动标定参数上传响应体
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = 18), description = "车端手动标定参数上传响应体")
public class BlePKIInnerCalibrateResultResponse implements IBaseProtocol {

    /**
     * Starts as an empty array so getData and toString work even when nothing was decoded.
     */
    private byte[] data = new byte[0];

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {
        return "BlePKIInnerCalibrateResultResponse {data=" + ByteTools.hexBytes2String(data) + '}';
    }

    @Override
    public byte[] proto2byte() {
        // There is nothing to encode, because this type is only filled from received bytes.
        return new byte[0];
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        // Null input, or an index at or past the end, leaves data as the empty array.
        if (null == protoData || protoData.length <= protoIndex) {
            return;
        }
        int dataLen = protoData.length - protoIndex;
        byte[] enData = new byte[dataLen];
        System.arraycopy(protoData, protoIndex, enData, 0, dataLen);
        ResponseConfig resp = DKTAHelper.getInstance().pkiDecrypt(vin, enData);
        if (resp.isSuccess()) {
            data = (byte[]) resp.getResData();
        } else {
            LogUtils.e(this, "BlePKIInnerCalibrateResultResponse parse error");
        }
    }
}
