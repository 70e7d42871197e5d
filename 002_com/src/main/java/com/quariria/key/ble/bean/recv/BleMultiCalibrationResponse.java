/*
 * Decodes the response to the multi-module calibration command. byte2proto takes everything after
 * a six-byte header at pos and has DKTAHelper.parseCmd decrypt it for the vin. It stores the plain
 * bytes, and parseResult splits the first three of them into action, result and reason. The byte
 * layout depends on SDKConfigManager.getGattVersion(), which is read at parse time. Decryption and
 * parse failures go to onProtocolParseError here instead of being thrown from this class.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * calibration command received data
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)}, description = "多模块校准指令响应体")
public class BleMultiCalibrationResponse extends BleBaseResponse {

    private byte[] data = null;
    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;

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

    @Override
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        // The payload begins six bytes past pos and runs to the end of the array; e.g. a 20-byte
        // eBytes with pos 0 gives copyLen 14.
        pos += 6;
        int copyLen = eBytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte dataEn[] = new byte[copyLen];
            System.arraycopy(eBytes, pos, dataEn, 0, copyLen);
            // 秘钥解密响应结果
            ResponseConfig entity = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : BleMultiCalibrationResponse : " + entity.isSuccess());
            if (entity.isSuccess()) {
                // A failed cast of getResData or an exception in parseResult is not rethrown; it
                // goes to onProtocolParseError.
                try {
                    byte[] data = (byte[]) entity.getResData();
                    setData(data);
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        }
        else {
            LogUtils.e(this, "BleMultiCalibrationResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "蓝牙校准返回数据:" + ByteTools.hexBytes2String(getData()));
        // With fewer than three bytes, action, result and reason keep their previous values (0 on
        // a new object), and byte2proto still returns normally.
        if (getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }

        // Non-V1 layout is byte 0 action, byte 1 result, byte 2 reason; e.g. {01 00 05} gives
        // action 1, result 0, reason 5.
        setAction(getData()[0]);
        setResult(getData()[1]);
        setReason(getData()[2]);
    }

    private void parseResultV1() {
        // V1 keeps the result in byte 2 and ignores byte 1, so {01 00 05} gives action 1, result 5
        // and reason 0.
        setAction(getData()[0]);
        setResult(getData()[2]);
        //这是一个象征性的值，V1时无意义。
        setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the fields, including the decrypted data array.
        return new Gson().toJson(this);
    }
}
