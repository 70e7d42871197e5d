/*
 * Decodes a response registered under messageId 0x90. The base class first reads the six-byte
 * header; the rest of the array then goes with the vin to DKTAHelper.parseCmd. The returned bytes
 * become data, and parseResult takes action and result from them. Read getAction, getResult and
 * getReason only after byte2proto returns without throwing.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.ResultCode.VehicleCommandResult;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = (byte) 0x90),
        description = "批准钥匙同步的响应体")
public class BleApprovedKeySyncResponse extends BleBaseResponse {

    /**
     * 返回结果Data
     */
    private byte[] data = null;

    private byte action = 0;

    // Starts as SUCCESS and keeps that value when the decoded data is shorter than three bytes.
    private byte result = VehicleCommandResult.SUCCESS;

    private byte reason = 0;

    private String paramDataStr = "";

    public byte[] getData() {
        return data;
    }

    // Stores the array reference as is, so later changes to the passed array show through getData.
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getReason() {
        return reason;
    }

    public void setReason(byte reason) {
        this.reason = reason;
    }

    public String getParamDataStr() {
        return paramDataStr;
    }

    public void setParamDataStr(String paramDataStr) {
        this.paramDataStr = paramDataStr;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);

        protoIndex += BODY_HEAD_LEN;
        // The payload is everything after the header; a 20-byte array with protoIndex 0 leaves 20
        // - 6 = 14 bytes.
        int dataLen = protoData.length - protoIndex - 0;

        if (dataLen > 0) {
            byte[] dataEn = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, dataEn, 0, dataEn.length);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);

            LogUtils.i(this, "parseCmd = " + responseConfig.isSuccess());

            // A failed parse, an empty payload, or any exception while reading the parsed data all
            // end as BleException 302.
            if (!responseConfig.isSuccess()) {
                // 解析失败
                LogUtils.e(this, "data:BleApprovedKeySyncResponse err : " + ByteTools.hexBytes2String(dataEn));
                throw new BleException(302);
            } else {
                // 解析成功
                try {
                    // The cast throws ClassCastException when parseCmd returns something other
                    // than a byte array, and the catch below turns that into 302.
                    setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    LogUtils.e(this, "data:BleApprovedKeySyncResponse parseResult err : " + ByteTools.hexBytes2String(dataEn));
                    throw new BleException(302);
                }
                LogUtils.i(this, "data:BleApprovedKeySyncResponse: " + ByteTools.hexBytes2String(data));

            }

        } else {
            LogUtils.e(this, "BleApprovedKeySyncResponse onReceivePack data is Empty");
            throw new BleException(302);
        }

    }

    // Reads action from byte 0 and result from byte 2, skipping byte 1, and always sets reason to
    // 0; decoded bytes 01 00 03 give action 1 and result FAIL.
    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));

        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0]);
        setResult(getData()[2]);
        setReason((byte) 0);
    }
}
