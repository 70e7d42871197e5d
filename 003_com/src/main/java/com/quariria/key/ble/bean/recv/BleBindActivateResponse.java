/*
 * Parses a bind-activation reply. After the base header, the payload goes through
 * DKTAHelper.sendKeyData, and the returned bytes give action, result and reason. When the action
 * matches the command word SpecialCommand returns for 1355, they also give a hex string of
 * bind-result bytes. The byte layout depends on the GATT version from SDKConfigManager, and every
 * failure goes through onProtocolParseError as BleException(302).
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = {
        @ProtocolParam(flags = (byte)0x90)})
public class BleBindActivateResponse extends BleBaseResponse {

    private byte[] data = null;
    private byte action = (byte) 0x00;
    private byte result = (byte) 0x00;
    private byte reason = (byte) 0x00;
    // Stays empty unless the action matches that command word and there are result bytes to
    // encode.
    private String activeBindResult = "";

    public BleBindActivateResponse() {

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

    public String getActiveBindResult() {
        return activeBindResult;
    }

    private void setActiveBindResult(String activeBindResult) {
        this.activeBindResult = activeBindResult;
    }

    @Override
    public void byte2proto(byte[] body, int bodyBegin, String vin) throws BleException {
        super.byte2proto(body, bodyBegin, vin);

        // The payload starts after bodyBegin and the 6 response-header bytes; a length of zero or
        // less is treated as an error.
        int len = body.length - (bodyBegin + BleWholeProtocol.HEAD_LENGTH);
        if(len > 0) {

            byte[] res = new byte[len];
            System.arraycopy(body, bodyBegin + BleWholeProtocol.HEAD_LENGTH, res, 0, len);

            Result sdkResult = DKTAHelper.getInstance().sendKeyData(vin, res);
            LogUtils.i(this, "data : BleBindVerifyResponse : " + sdkResult.isSuccess());

            if(sdkResult.isSuccess()){
                // A null or non-byte[] SDK result fails inside this try and becomes a parse error.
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
            LogUtils.e(this, "BleBindActivateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "激活绑定返回数据:" + ByteTools.hexBytes2String(getData()));
        // Version 1 has its own layout; any other version reads bytes 0 to 2 as action, result and
        // reason.
        if(SDKConfigManager.getGattVersion() == 1){
            parseResultV1();
            return;
        }

        if(getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);

        /**
         * 激活绑定指令时，第6个字节之后的数据为激活绑定结果
         */
        if(ByteTools.byteToInt(getAction()) == SpecialCommand.getCommandWord(
                1355, SDKConfigManager.getGattVersion())){
            // Bytes 3 to 5 are skipped and the result starts at index 6. Example: 10 bytes of data
            // give a 4-byte result from indexes 6 to 9, encoded as hex. With 6 bytes or fewer,
            // activeBindResult keeps its previous value.
            if(getData().length > 6){
                byte[] realData  = new byte[getData().length - 6];
                System.arraycopy(getData(), 6, realData, 0 ,realData.length);
                setActiveBindResult(ByteTools.hexBytes2String(realData));
            }
        }
    }

    // Only action is read from the data; result and reason are forced to 0. When the action
    // matches, the whole data array, action byte included, is hex-encoded as the bind result. With
    // fewer than 3 bytes nothing is set.
    private void parseResultV1() {
        if(getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(getData()[0]);
        setResult((byte) 0x00);
        setReason((byte) 0x00);

        if(ByteTools.byteToInt(getAction()) ==
                SpecialCommand.getCommandWord(1355, SDKConfigManager.getGattVersion())){
            byte[] realData  = new byte[getData().length];
            System.arraycopy(getData(), 0, realData, 0 ,realData.length);
            setActiveBindResult(ByteTools.hexBytes2String(realData));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the instance fields, inherited ones included, so the JSON carries data,
        // the decoded bytes, activeBindResult and the base header values.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
