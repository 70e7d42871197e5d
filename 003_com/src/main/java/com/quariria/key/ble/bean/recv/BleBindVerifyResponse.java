/*
 * Turns a bind verification reply into an action, a result, a reason and a hex result string.
 * byte2proto hands the payload with deviceId to DKTAHelper.sendKeyData and keeps the returned
 * bytes in data. It then calls parseResult, which reads those bytes in a layout chosen by
 * SDKConfigManager.getGattVersion(). A failed key call, an empty payload or an exception while
 * parsing is reported through onProtocolParseError.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 绑定验签回复
 */
@ProtocolMessage(params = @ProtocolParam(protocol = -0x70))
public class BleBindVerifyResponse extends BleBaseResponse {

    /**
     * Holds the bytes returned by sendKeyData, not the raw payload, and parseResult reads its
     * first bytes.
     */
    private byte[] data = null;
    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;
    /**
     * Stays empty unless the action byte matches the command word for 1356 and enough bytes follow
     * it.
     */
    private String resultData = "";

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private byte getAction() {
        return action;
    }

    private void setAction(byte action) {
        this.action = action;
    }

    @Override
    public byte getResult() {
        return this.result;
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

    public String getResultData() {
        return resultData;
    }

    private void setResultData(String resultData) {
        this.resultData = resultData;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceId) throws BleException {
        super.byte2proto(data, index, deviceId);
        // The payload starts six bytes past index and runs to the end of the array: for a 20-byte
        // array with index 2 it covers bytes 8 to 19, which is 12 bytes.
        index += 6;
        int len = data.length;//取出数据
        int dataIndex = index;
        int datalen = len - dataIndex;
        if (datalen > 0) {
            byte[] parseData = new byte[datalen];
            System.arraycopy(data, dataIndex, parseData, 0, datalen);

            Result result = DKTAHelper.getInstance().sendKeyData(deviceId, parseData);
            LogUtils.i(this, "data : BleBindVerifyResponse : " + result.isSuccess());
            if (result.isSuccess()) {//成功
                try {
                    // A result whose data is not a byte array fails this cast, and one whose data
                    // is null fails later in parseResult; both reach the catch and become a parse
                    // error.
                    setData((byte[]) result.getData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                    return;
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }

        } else {
            LogUtils.e(this, "BleBindActivateResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    /**
     * 解密后结果 封装
     */
    private void parseResult() {
        LogUtils.d(this, "绑定验签返回结果:" + ByteTools.hexBytes2String(this.getData()));

        if (SDKConfigManager.getGattVersion() == 1) {//V1
            parseResultV1();
            return;
        }

        // With fewer than three bytes, action, result and reason stay zero and resultData stays
        // empty, and no parse error is raised.
        if (getData().length < 3) {
            LogUtils.e(this, "绑定验签返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Byte 0 is the action, byte 1 the result and byte 2 the reason; bytes 3 to 5 are not
        // kept.
        setAction(this.getData()[0]);
        setResult(this.getData()[1]);
        setReason(this.getData()[2]);
        if (ByteTools.byteToInt(this.getAction()) == SpecialCommand.getCommandWord(1356, SDKConfigManager.getGattVersion())) {
            // Only bytes from offset 6 onward form resultData, so a 9-byte reply yields 3 bytes,
            // or 6 hex characters.
            if (getData().length > 6) {
                byte[] res = new byte[getData().length - 6];
                System.arraycopy(getData(), 6, res, 0, res.length);
                setResultData(ByteTools.hexBytes2String(res));
            }
        }
    }

    private void parseResultV1() {
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction(this.getData()[0]);
        // The V1 layout has no result or reason bytes, so both are forced to zero and only byte 0
        // is read, as the action.
        setResult((byte) 0);
        setReason((byte) 0);
        if (ByteTools.byteToInt(this.getAction()) == SpecialCommand.getCommandWord(1356, SDKConfigManager.getGattVersion())) {
            // Unlike the newer layout, here the whole reply, action byte included, becomes
            // resultData.
            byte[] res = new byte[getData().length];
            System.arraycopy(getData(), 0, res, 0, res.length);
            setResultData(ByteTools.hexBytes2String(res));
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Gson writes the fields of this object, the data array among them, as JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
