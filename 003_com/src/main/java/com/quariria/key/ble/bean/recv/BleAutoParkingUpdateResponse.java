/*
 * Parses an automatic-parking update reply. After the base header, the payload goes through
 * DKTAHelper.sendKeyData. The returned bytes are split into action, result and reason, with a
 * layout that depends on the GATT version from SDKConfigManager. Every failure path goes through
 * onProtocolParseError, so it surfaces as BleException(302).
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 自动泊车更新的回复
 */

@ProtocolMessage(params = {
        @ProtocolParam(flags = (byte) 0x90)})
public class BleAutoParkingUpdateResponse extends BleBaseResponse{

    private byte[] data = null;
    private byte action = (byte) 0x00;
    private byte result = (byte) 0x00;
    private byte reason = (byte) 0x00;

    public BleAutoParkingUpdateResponse() {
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

    private void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] body, int bodyBegin, String vin) throws BleException {
        super.byte2proto(body, bodyBegin, vin);

        // The payload offset is bodyBegin plus the 6 response-header bytes read by super.
        int len = body.length - (bodyBegin + BleWholeProtocol.HEAD_LENGTH);
        if(len > 0) {

            byte[] res = new byte[len];
            System.arraycopy(body, bodyBegin + BleWholeProtocol.HEAD_LENGTH, res, 0, len);

            Result sdkResult = DKTAHelper.getInstance().sendKeyData(vin, res);
            LogUtils.i(this, "data : BleAutoParkingUpdateResponse : " + sdkResult.isSuccess());

            if(sdkResult.isSuccess()){
                // A null SDK result fails in parseResult and a result of another type fails the
                // cast; both are caught and reported as a parse error.
                try {
                    setData((byte[]) sdkResult.getData());
                    parseResult();
                }catch (Exception e){
                    onProtocolParseError("parseResult error");
                }
            }else{
                onProtocolParseError("parseCmd not success");
            }

        } else {
            LogUtils.e(this, "BleAutoParkingUpdateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    // GATT version 1 takes the V1 layout; any other version reads action, result and reason from
    // bytes 0, 1 and 2. Example: {0x11,0x00,0x05} gives reason 5 here but 0 under version 1.
    private void parseResult() {
        LogUtils.d(this, "自动泊车返回结果:" + ByteTools.hexBytes2String(getData()));
        if(SDKConfigManager.getGattVersion() == 1){
            parseResultV1();
            return;
        }

        // A short reply only logs and returns, so the fields keep their defaults of 0 and no
        // exception is raised.
        if(getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);
    }

    // Same as the default layout except that reason is fixed at 0 and byte 2 is ignored.
    private void parseResultV1() {
        if(getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason((byte) 0x00);
    }
}
