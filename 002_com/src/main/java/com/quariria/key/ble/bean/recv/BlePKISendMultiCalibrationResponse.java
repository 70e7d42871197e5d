/*
 * Decodes the multi-module calibration-info upload reply on message id -112. The base class parses
 * the frame first, then the bytes from six past the index are PKI-decrypted with the VIN.
 * parseResult turns the plaintext into action, result and reason, using the GATT version from
 * SDKConfigManager to pick the layout. Empty payloads, unsuccessful decryption and parse
 * exceptions are passed to onProtocolParseError.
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

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "多模块标定信息上传响应体")
public class BlePKISendMultiCalibrationResponse extends BleBaseResponse {
    private byte[] data = null;
    /**
     * Action, result and reason all start at 0x00 and are only overwritten by a plaintext of three
     * or more bytes.
     */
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

        // For example, a 30-byte frame with index 8 skips to 14 and decrypts the last 16 bytes.
        int contentLength = protoData.length - index - 0;
        if (contentLength > 0) {
            byte[] dataEn = new byte[contentLength];
            System.arraycopy(protoData, index, dataEn, 0, contentLength);

            ResponseConfig responseConfig = DKTAHelper.getInstance()
                    .pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "data : " + "BlePKISendMultiCalibrationResponse pkiDecrypt : " + responseConfig.isSuccess());
            if (responseConfig.isSuccess()) {
                try {
                    setData((byte[]) responseConfig.getResData());
                    parseResult();
                } catch (Exception e) {
                    onProtocolParseError("pkiDecrypt error");
                }
            } else {
                onProtocolParseError("pkiDecrypt not success");
            }
        } else {
            LogUtils.e(this, "BleSendMultiCalibrationResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));
        // Short plaintext is logged and skipped without a parse error, so callers see all three
        // fields still at 0x00.
        if (getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }

        if (SDKConfigManager.getGattVersion() == 1) {
            parseResultV1();
            return;
        }

        setAction((byte) (getData()[0] & 0xFF));
        setResult((byte) (getData()[1] & 0xFF));
        // Reason is copied as the raw signed byte; on versions other than 1, bytes 0, 1 and 2 map
        // to action, result and reason.
        setReason(getData()[2]);
    }

    /**
     * 适配逻辑
     */
    private void parseResultV1() {
        // In the version 1 layout, result comes from byte 2 rather than byte 1 and reason is
        // always 0: {0x03, 0x01, 0x04} gives action 3, result 4, reason 0.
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
