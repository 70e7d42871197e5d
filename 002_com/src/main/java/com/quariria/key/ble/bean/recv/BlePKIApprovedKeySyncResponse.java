/*
 * Decodes the response to an approved key-sync request. byte2proto decrypts the bytes after a
 * six-byte header with DKTAHelper.pkiDecrypt and stores the plain bytes with setData. parseResult
 * then takes action from byte 0 and result from byte 2, with reason fixed at 0. That layout does
 * not depend on the GATT version. An empty payload, failed decryption or parse exception throws
 * BleException(302).
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

/**
 * 批准钥匙同步的响应体
 */
@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = -112)}, description = "批准钥匙同步的响应体")
public class BlePKIApprovedKeySyncResponse extends BleBaseResponse {
    private byte[] data = null;
    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;

    // Not filled by byte2proto; it stays empty unless setParamDataStr is called.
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
    public void byte2proto(byte[] eBytes, int pos, String vin) throws BleException {
        super.byte2proto(eBytes, pos, vin);
        pos += 6;
        // E.g. 20 bytes with pos 0 give copyLen 14; zero or less throws 302.
        int copyLen = eBytes.length - pos - 0;
        if (copyLen > 0) {
            //decode bean data
            byte dataEn[] = new byte[copyLen];
            System.arraycopy(eBytes, pos, dataEn, 0, copyLen);
            ResponseConfig entity = DKTAHelper.getInstance().pkiDecrypt(vin, dataEn);
            LogUtils.i(this, "pkiDecrypt = " + entity.isSuccess());
            if (entity.isSuccess()) {
                // A cast or parse exception is rethrown as 302, so every failure here ends in
                // BleException(302).
                try {
                    byte[] data = (byte[]) entity.getResData();
                    setData(data);
                    parseResult();
                } catch (Exception e) {
                    // Logs the ciphertext, because the decrypted bytes may never have been stored.
                    LogUtils.e(this, "data:BlePKIApprovedKeySyncResponse parseResult err : " + ByteTools.hexBytes2String(dataEn));
                    throw new BleException(302);
                }
                // Here data is the field set by setData, since the local of the same name ended
                // with the try block.
                LogUtils.i(this, "data:BlePKIApprovedKeySyncResponse: " + ByteTools.hexBytes2String(data));
            } else {
                LogUtils.e(this, "data:BlePKIApprovedKeySyncResponse err : " + ByteTools.hexBytes2String(dataEn));
                throw new BleException(302);
            }
        } else {
            LogUtils.e(this, "BlePKIApprovedKeySyncResponse onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    private void parseResult() {
        LogUtils.d(this, ByteTools.hexBytes2String(getData()));
        // Under three bytes, action, result and reason keep their earlier values and nothing is
        // thrown, so byte2proto still returns normally.
        if (getData().length < 3) {
            LogUtils.e(this, "返回结果长度小于3，有可能是非标准数据");
            return;
        }
        setAction(getData()[0]);
        // Byte 1 is skipped; e.g. {02 7F 00} gives action 2 and result 0.
        setResult(getData()[2]);
        setReason((byte) 0);
    }
}
