/*
 * Decodes the ciphertext-config result. The bytes after the 6-byte reply header are decrypted with
 * DKTAHelper.sendKeyData, the plaintext is kept in data, and result is then set to 0xf3. Every
 * failure ends in BleException(302), including an empty payload and a failed decryption. toString
 * serializes the object with Gson.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

/**
 * 密文配置结果
 *
 */
@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKICiphertextConfigResponse extends BleBaseResponse {

    private byte[] data = null;

    /**
     * Holds 0 until a decode succeeds and 0xf3 after that, whatever the plaintext contains.
     */
    private byte result = 0;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }


    @Override
    public void byte2proto(byte[] data, int idx, String identify)
            throws BleException {
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        int dataLength = data.length - idx;

        if (dataLength > 0) {


            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);
            // The BleException thrown in the else branch is caught by this same catch and rethrown
            // as a new BleException(302). Every failure path therefore reaches the caller with
            // that one code.
            try {
                Result parseCmd = DKTAHelper.getInstance().sendKeyData(identify, bytes);
                if (parseCmd.isSuccess()) {
                    setData((byte[]) parseCmd.getData());
                    // The success is logged before parseResult, so the log shows it
                    // even if later steps fail.
                    LogUtils.e(BlePKICiphertextConfigResponse.class, "parse result success, length : " + (getData() == null ? 0 : getData().length));
                    parseResult();

                } else {
                    LogUtils.e(BlePKICiphertextConfigResponse.class, "parse result failed ：" + parseCmd.toString());
                    throw new BleException(302);
                }
            } catch (Exception e) {
                LogUtils.e(BlePKICiphertextConfigResponse.class, "parse result error : " + e.toString());
                throw new BleException(302);
            }
        } else {
            LogUtils.e(BlePKICiphertextConfigResponse.class, "onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    /**
     * 结果固定设置为0xf3
     */
    private void parseResult() {
        // The plaintext is not inspected here; reaching this point only means that decryption
        // succeeded.
        setResult((byte) 0xf3);
    }

    @NonNull
    @Override
    public String toString() {
        // Gson serializes the object's fields by reflection, so data appears as a JSON array of
        // numbers.
        return new Gson().toJson(this);
    }
}
