/*
 * Decodes the reply to a single-module calibration upload. The payload following the base frame is
 * passed with the VIN to DKTAHelper.parseCmd. On success the returned bytes become data and are
 * split into action, result and reason, using a layout picked from the GATT version in
 * SDKConfigManager. An empty payload, an unsuccessful parseCmd and a parsing exception are each
 * reported through onProtocolParseError instead of being thrown. The getters expose the parsed
 * fields afterwards, and toString renders the object with Gson.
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

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)},
        description = "单模块标定信息上传响应体")
public class BleSendSingleCalibrationResponse extends BleBaseResponse {
    /**
     * 解密后的数据
     */
    private byte[] data = null;

    /**
     * 指令字  1字节
     */
    private byte action = 0;

    /**
     * 执行结果 1字节
     */
    private byte result = 0;

    /**
     * 原因 1字节
     */
    private byte reason = 0;

    /**
     * getter method
     *
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * setter method
     *
     * @param data the data to set
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * getter method
     *
     * @return the action
     */
    public byte getAction() {
        return action;
    }

    /**
     * setter method
     *
     * @param action the action to set
     */
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * getter method
     *
     * @return the result
     */
    @Override
    public byte getResult() {
        // Overrides the inherited getResult, so base-type callers read the parsed result. It is 0
        // until at least 3 decrypted bytes have been parsed.
        return result;
    }

    /**
     * setter method
     *
     * @param result the result to set
     */
    public void setResult(byte result) {
        this.result = result;
    }

    /**
     * getter method
     *
     * @return the reason
     */
    public byte getReason() {
        return reason;
    }

    /**
     * setter method
     *
     * @param reason the reason to set
     */
    public void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // The base class gets the original index, and only then is the local protoIndex moved 6
        // bytes forward, so this order must be kept.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex = 6 + protoIndex;

        // Example: a 9-byte frame at protoIndex 0 leaves 3 encrypted bytes at indices 6 to 8. A
        // frame of 6 bytes or fewer leaves nothing and reports the empty-data error.
        int len = protoData.length - protoIndex;

        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : " + "BleSendSingleCalibrationResponse : " + responseConfig.isSuccess());
            //解密
            if (responseConfig.isSuccess()) {
                // The field is assigned directly rather than through setData, and this assignment
                // sits before the try. Only parseResult runs inside the try below.
                this.data = (byte[]) responseConfig.getResData();
                try {

                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BleSendSingleCalibrationResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    /**
     * 解析执行结果
     */
    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(this.getData()));
        // The check runs before the version branch, so both layouts need 3 bytes. Shorter data is
        // logged while action, result and reason keep their prior values.
        if (this.getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }
        // Version 1 uses parseResultV1. All other versions continue to the three-byte layout
        // below.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        // Standard layout: byte 0 action, byte 1 result, byte 2 reason. For example, 0x41 0x00
        // 0x03 gives action 0x41, result 0 and reason 3.
        this.setAction((byte) (this.getData()[0] & 0xFF));

        this.setResult((byte) (this.getData()[1] & 0xFF));

        this.setReason(this.getData()[2]);

    }

    // Version-1 layout takes result from byte 2 and ignores byte 1, and reason is always 0. For
    // example, 0x41 0x05 0x01 gives action 0x41 and result 1.
    private void parseResultV1() {
        this.setAction((this.getData()[0]));

        this.setResult((this.getData()[2]));

        this.setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        // Serialized through Gson's field reflection, so the decrypted data array appears in the
        // string.
        return new Gson().toJson(this);
    }
}
