/*
 * Decodes the multi-module calibration reply on message id -112. byte2proto lets the base class
 * parse the frame, then PKI-decrypts the bytes from six past the index with the VIN. parseResult
 * splits the plaintext into action, result and reason, choosing the byte layout by the GATT
 * version from SDKConfigManager. Empty payloads, failed decryption and exceptions while parsing
 * are reported through onProtocolParseError.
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
 * 多模块标定
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "多模块校准指令响应体")
public class BlePKIMultiCalibrationResponse extends BleBaseResponse {
    private byte[] data = null;
    private byte action = (byte) 0x00;
    /**
     * Overrides the base getResult and stays 0x00 until parseResult reads a payload of at least
     * three bytes.
     */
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
            // Decryption runs outside the try, so only the cast and parseResult are turned into a
            // parse error.
            ResponseConfig responseConfig =
                    DKTAHelper.getInstance()
                            .pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "data : " + "BleMultiCalibrationResponse : " + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                try {
                    setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("parseResult error");
                }
            } else {
                onProtocolParseError("parseCmd not success");
            }
        } else {
            LogUtils.e(this, "BleMultiCalibrationResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "蓝牙校准返回数据:" + ByteTools.hexBytes2String(getData()));
        // Shorter plaintext is only logged: action, result and reason keep 0x00 and no parse error
        // is raised.
        if (getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Version 1 uses a different layout, handled in parseResultV1. Any other version takes
        // bytes 0, 1 and 2 in order, so {0x01, 0x00, 0x05} gives action 1, result 0, reason 5.
        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }

        setAction((byte) (getData()[0] & 0xFF));
        setResult((byte) (getData()[1] & 0xFF));
        setReason((byte) (getData()[2] & 0xFF));
    }

    /**
     * 适配逻辑
     */
    private void parseResultV1() {
        // Byte 1 is skipped and reason is forced to 0, so {0x01, 0x00, 0x05} gives action 1,
        // result 5, reason 0.
        setAction(getData()[0]);
        setResult(getData()[2]);
        setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
