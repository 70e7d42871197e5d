/*
 * Parses a key-sync reply. The base class reads the 6-byte response header, the remaining payload
 * goes with the VIN to DKTAHelper.sendKeyData, and the returned bytes are split into action and
 * result. An empty payload, a failed SDK call or a failure while reading the SDK data each end in
 * BleException(302), thrown directly rather than through onProtocolParseError.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {
        @ProtocolParam(flags = (byte) 0x90)})
public class BleApprovedKeySyncResponse extends BleBaseResponse {

    private byte[] data = null;
    private byte action = (byte) 0x00;
    private byte result = (byte) 0x00;
    private byte reason = (byte) 0x00;
    // Not set by the parsing below; only its setter changes it.
    private String paramDataStr = "";

    public BleApprovedKeySyncResponse() {
    }

    public byte[] getData() {
        return data;
    }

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
    public void byte2proto(byte[] body, int bodyBegin, String vin) throws BleException {
        super.byte2proto(body, bodyBegin, vin);

        // The payload starts after bodyBegin plus the 6 response-header bytes read by super.
        // Example: a 20-byte frame with bodyBegin 6 gives len 8, copied from index 12.
        int len = body.length - (bodyBegin + BleWholeProtocol.HEAD_LENGTH);
        if(len > 0) {

            byte[] res = new byte[len];
            System.arraycopy(body, bodyBegin + BleWholeProtocol.HEAD_LENGTH, res, 0, len);

            Result sdkResult = DKTAHelper.getInstance().sendKeyData(vin, res);
            LogUtils.i(this, "parseCmd = " + sdkResult.isSuccess());
            if(sdkResult.isSuccess()){
                // A result of another type fails the cast and a null result fails in parseResult;
                // both are turned into 302.
                try {
                    setData((byte[]) sdkResult.getData());
                    parseResult();
                }catch (Exception e){
                    LogUtils.e(this, "data:BleApprovedKeySyncResponse parseResult err : " + ByteTools.hexBytes2String(res));
                    throw new BleException(302);
                }
            }else{
                LogUtils.e(this, "data:BleApprovedKeySyncResponse err : " + ByteTools.hexBytes2String(res));
                throw new BleException(302);
            }

            LogUtils.i(this, "data:BleApprovedKeySyncResponse: " + ByteTools.hexBytes2String(data));
        } else {
            LogUtils.e(this, "BleApprovedKeySyncResponse onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    // Fewer than 3 bytes only logs and returns, leaving action and result at 0. Otherwise action
    // is byte 0 and result is byte 2; byte 1 is not read and reason is reset to 0. Example:
    // {0x05,0x00,0x01} gives action 5, result 1.
    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));
        if(getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0]);
        setResult(getData()[2]);
        setReason((byte) 0x00);
    }
}
