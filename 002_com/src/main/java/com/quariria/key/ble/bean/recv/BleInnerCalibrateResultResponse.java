/*
 * Holds the decrypted body of a calibration-parameter upload from the vehicle. byte2proto passes
 * every byte from protoIndex on, with no header skipped, to DKTAHelper.parseCmd together with the
 * vin, and keeps the result only when parsing reports success. It produces no outgoing bytes.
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
 * 车端校准参数结果响应体
 *
 * @see IBaseProtocol
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x12), description = "车端手动标定参数上传响应体")
public class BleInnerCalibrateResultResponse implements IBaseProtocol {
    // Starts as an empty array and is replaced only by a successful decryption; a failed or
    // skipped parse leaves the earlier value.
    private byte[] data = new byte[0];

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {
        return "BleInnerCalibrateResultResponse {" + "data=" + ByteTools.hexBytes2String(data) + '}';
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {
        // A null frame, or one with no bytes at or after protoIndex, returns without touching
        // data.
        if (null == protoData || protoData.length <= protoIndex) {
            return;
        }
        // 取出待解密的数据
        int dataLen = protoData.length - protoIndex;
        byte[] enData = new byte[dataLen];
        System.arraycopy(protoData, protoIndex, enData, 0, dataLen);

        ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, enData);

        if (responseConfig.isSuccess()) {
            // Assumes the successful result payload is a byte array; any other type would fail
            // this cast.
            data = (byte[]) responseConfig.getResData();
        } else {
            LogUtils.e(this, "BleInnerCalibrateResultResponse parse error");
        }
    }

    @Override
    public byte[] proto2byte() {
        // Always empty, because this type is only ever received.
        return new byte[0];
    }
}
