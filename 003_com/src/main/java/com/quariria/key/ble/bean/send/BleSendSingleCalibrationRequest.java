/*
 * Builds the single-module calibration frame from raw calibration bytes and encrypts it for a VIN.
 * setParam must be called first. proto2byte writes a fixed command byte 84, a one-byte length and
 * the parameters, hands the frame to DKTAHelper.requestSessionKey, and returns its data or an
 * empty array on failure.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 单模块标定数据发送
 */
@ProtocolMessage(
        protocol = BleSendSingleCalibrationResponse.class,
        params = {
                @ProtocolParam(flags = 4),
                @ProtocolParam(sequence = 1, flags = 6),
        }
)
public class BleSendSingleCalibrationRequest implements IBaseProtocol {

    private String vin;
    private byte[] calParam;

    public void setParam(String vin, byte[] calParam) {
        this.vin = vin;
        this.calParam = calParam;
    }

    private String getVin() {
        return vin;
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {

        // Null parameters are treated as empty, which gives a 2-byte frame of command and zero
        // length.
        int length = calParam != null ? calParam.length : 0;
        byte[] result = new byte[2 + length];
        result[0] = (byte) 84; // 指令
        // Only the low 8 bits of the length are kept: 300 parameter bytes would be recorded as 44.
        result[1] = (byte) length; // 数据内容长度
        if (length > 0) {
            System.arraycopy(calParam, 0, result, 2, length);
        }

        LogUtils.i(this, "BleSendSingleCalibrationRequest " + ByteTools.hexBytes2String(result));

        // The encrypted result, not this plaintext frame, is what the method returns.
        Result callResult = DKTAHelper.getInstance().requestSessionKey(getVin(), result);
        byte[] data = new byte[0];
        if (callResult.isSuccess()) {
            data = (byte[]) callResult.getData();
        }
        return data;
    }

    @Override
    public void byte2proto(byte[] bytes, int beginIndex, String vin) {


    }
}
