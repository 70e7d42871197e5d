/*
 * Decodes the approved-key sync reply. The bytes after the 6-byte reply header are decrypted with
 * DKTAHelper.sendKeyData and stored in data, and parseResult then picks action and result out of
 * the plaintext. An empty payload, a failed decryption or an exception while parsing throws
 * BleException(302). The setters are public, so these values can also be set from outside, and
 * paramDataStr is only read or written through its accessors here.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 授权密钥同步
 *
 */
@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIApprovedKeySyncResponse extends BleBaseResponse {

    /**
     * Holds the decrypted plaintext; null until a decryption succeeds.
     */
    private byte[] data = null;

    /**
     * These stay 0 when parsing stops early on a short plaintext.
     */
    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;

    private String paramDataStr = "";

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

    /**
     * Overrides the base getter so that it returns this class's own field, which parseResult
     * fills.
     */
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

    public String getParamDataStr() {
        return paramDataStr;
    }

    public void setParamDataStr(String paramDataStr) {
        this.paramDataStr = paramDataStr;
    }

    @Override
    public void byte2proto(byte[] data, int idx, String identify) throws BleException {
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;

        if (dataLength > 0) {
            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);
            Result parseCmd = DKTAHelper.getInstance().sendKeyData(identify, bytes);
            LogUtils.i(this, "pkiDecrypt = " + parseCmd.isSuccess());
            if (parseCmd.isSuccess()) {
                try {
                    // A null or non-byte[] payload from the helper throws inside this try, and the
                    // exception is turned into BleException(302).
                    setData((byte[]) parseCmd.getData());
                    parseResult();
                } catch (Exception e) {
                    LogUtils.e(this, "data:BlePKIApprovedKeySyncResponse parseResult err : " + ByteTools.hexBytes2String(bytes));
                    throw new BleException(302);
                }
                // Reached only when parsing did not throw.
                LogUtils.i(this, "data:BlePKIApprovedKeySyncResponse: " + ByteTools.hexBytes2String(getData()));
            } else {
                LogUtils.e(this, "data:BlePKIApprovedKeySyncResponse err : " + ByteTools.hexBytes2String(bytes));
                throw new BleException(302);
            }
        } else {
            LogUtils.e(this, "BlePKIApprovedKeySyncResponse onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));

        // A plaintext shorter than 3 bytes is logged and ignored; action, result and reason keep
        // their previous values and nothing is thrown.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }

        // Byte 0 is the action and byte 2 is the result; byte 1 is skipped and reason is always
        // cleared to 0. Example: plaintext 01 05 00 gives action 1 and result 0.
        setAction(getData()[0]);
        setResult(getData()[2]);
        setReason((byte)0);


    }
}
