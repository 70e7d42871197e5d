/*
 * Decodes the personalized-settings reply on message id -112. After the base class parses the
 * frame, the bytes from six past the index are PKI-decrypted with the VIN and stored as data.
 * parseResult then maps them to action, result and reason, with the layout picked by the GATT
 * version from SDKConfigManager. Any empty payload, unsuccessful decryption or exception during
 * parsing goes to onProtocolParseError.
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
 * 个性化设置
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "个性化设置响应体")
public class BlePKIPersonalizedResponse extends BleBaseResponse {
    /**
     * Holds the decrypted plaintext; it is null until decryption succeeds, and getData returns the
     * same array.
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
            // This call is not inside the try, so only exceptions from the byte[] cast and from
            // parseResult (for example with a null plaintext) become "parseResult error".
            ResponseConfig responseConfig =
                    DKTAHelper.getInstance()
                            .pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "data : " + "BlePersonalizedResponse pkiDecrypt: " + responseConfig.isSuccess());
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
            LogUtils.e(this, "BlePersonalizedResponse onReceivePack data is Empty");
            onProtocolParseError("onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        LogUtils.d(this, "个性化设置返回数据:" + ByteTools.hexBytes2String(getData()));
        // Fewer than three bytes is logged but not reported, leaving all three fields at 0x00.
        if (getData().length < 3) {
            LogUtils.e(this, "指令返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // With GATT version 1, the plaintext {0x02, 0x09, 0x00} yields action 2, result 0, reason
        // 0; on other versions it yields action 2, result 9, reason 0.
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
        // Byte 1 is ignored here and reason has no source byte, so it is fixed at 0.
        setAction(getData()[0]);
        setResult(getData()[2]);
        setReason((byte) 0);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes this object's fields, including data, into JSON.
        return new Gson().toJson(this);
    }
}
