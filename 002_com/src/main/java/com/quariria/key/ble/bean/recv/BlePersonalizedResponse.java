/*
 * Decodes a personalized-setting reply. The payload after the base frame is passed with the VIN to
 * DKTAHelper.parseCmd, and on success the returned bytes are stored and split into action, result
 * and reason. The byte layout depends on the GATT version reported by SDKConfigManager. Nothing is
 * thrown from here: an empty payload, an unsuccessful parseCmd and any exception while storing or
 * parsing each go to onProtocolParseError with its own message. toString renders the whole object
 * with Gson.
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
        description = "个性化设置响应体")
public class BlePersonalizedResponse extends BleBaseResponse {
    /**
     * 解密后的数据  指令字+执行结果+原因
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
        // Overrides the inherited getResult, so code holding the base type sees the result byte
        // chosen by whichever layout ran. It stays 0 if parsing stopped early.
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
        // The base class must get the untouched protoIndex, so it is called before the index is
        // moved 6 bytes forward.
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex = 6 + protoIndex;


        // Example: a 16-byte frame with protoIndex 0 yields a 10-byte encrypted payload at bytes 6
        // to 15. A frame of 6 bytes or fewer gives len of zero or less and takes the empty branch.
        int len = protoData.length - protoIndex;

        if (len > 0) {
            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0, len);
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
            LogUtils.i(this, "data : " + "BlePersonalizedResponse parseCmd: " + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                // Both the cast of getResData to byte[] and the parsing are inside the try. A
                // ClassCastException, or a NullPointerException from reading the length of a null
                // array, is therefore reported as "parseResult error" instead of leaving
                // byte2proto.
                try {
                    this.setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BlePersonalizedResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }


    }

    /**
     * 解析执行结果
     */
    private void parseResult() {
        LogUtils.d(this, "个性化设置返回数据:" + ByteTools.hexBytes2String(this.getData()));
        // The length check comes before the version check, so both layouts need at least 3 bytes.
        // Shorter data leaves action, result and reason unchanged and reports no error.
        if (this.getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }
        // GATT version 1 is parsed by parseResultV1. Every other version value falls through to
        // the three-byte layout below.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }
        // Non-version-1 layout: byte 0 action, byte 1 result, byte 2 reason. For example, 0x10
        // 0x00 0x05 gives action 0x10, result 0 and reason 5.
        this.setAction((this.getData()[0]));

        this.setResult((this.getData()[1]));

        this.setReason(this.getData()[2]);

    }

    // Version-1 layout: action comes from byte 0 and result from byte 2, byte 1 is skipped, and
    // reason is set to 0 whatever the data holds. For example, 0x10 0x01 0x00 gives action 0x10,
    // result 0, reason 0.
    private void parseResultV1() {
        this.setAction((this.getData()[0]));

        this.setResult((this.getData()[2]));

        this.setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the object's fields by reflection, so the output includes the decrypted
        // data array and the inherited fields.
        return new Gson().toJson(this);
    }
}
