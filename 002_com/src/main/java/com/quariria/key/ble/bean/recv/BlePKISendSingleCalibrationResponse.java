/*
 * Decodes the single-module calibration-info upload reply on message id -112. byte2proto runs the
 * base-class parse, PKI-decrypts everything from six bytes past the index with the VIN, and stores
 * the plaintext. parseResult then fills action, result and reason from its first three bytes, in
 * the order set by the GATT version. Empty payloads, failed decryption and parse exceptions are
 * sent to onProtocolParseError.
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
 * 单模块标定
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "单模块标定信息上传响应体")
public class BlePKISendSingleCalibrationResponse extends BleBaseResponse {
    /**
     * Set straight from the decrypted result; it is null until decryption succeeds.
     */
    private byte[] data = null;
    private byte action = (byte) 0x00;
    private byte result = (byte) 0x00;
    private byte reason = (byte) 0x00;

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
    public void byte2proto(byte[] protoData, int index, String vin) throws BleException {
        super.byte2proto(protoData, index, vin);
        index += 6;

        int contentLength = protoData.length - index - 0;
        if (contentLength > 0) {
            byte[] dataEn = new byte[contentLength];
            System.arraycopy(protoData, index, dataEn, 0, contentLength);

            ResponseConfig responseConfig = DKTAHelper.getInstance()
                    .pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "data : " + "BlePKISendSingleCalibrationResponse : " + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                // Unlike the other calibration replies, this cast happens outside the try, so a
                // non-byte[] result would propagate out of byte2proto instead of becoming a parse
                // error.
                data = (byte[]) responseConfig.getResData();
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

    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));
        // Under three bytes the method returns early and the fields keep 0x00, with only a log
        // line.
        if (getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Version 1 reads action from byte 0 and result from byte 2. Every other version reads
        // action, result and reason from bytes 0, 1 and 2, so {0x01, 0x02, 0x03} gives 1, 2 and 3
        // there.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }

        setAction((byte) (getData()[0] & 0xFF));
        setResult((byte) (getData()[1] & 0xFF));
        setReason(getData()[2]);
    }

    /**
     * 适配逻辑
     */
    private void parseResultV1() {
        setAction(getData()[0]);
        setResult(getData()[2]);
        // Reason has no byte of its own in this layout, so it is set to 0.
        setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
