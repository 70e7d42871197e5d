/*
 * Decodes the PKI inner ciphertext detail reply. After the base header parse, the bytes past the
 * 6-byte reply header are decrypted with DKTAHelper.sendKeyData into data, and result is set to
 * 0xf3. Decryption failures, cast errors and an empty payload are only logged, so the method
 * returns normally. A fresh object that fails to decode keeps data null and result 0.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

/**
 * PKI密文详情返回
 *
 */
@ProtocolMessage(params = @ProtocolParam(flags = -112))
public class BlePKIInnerCustomCiphertextResponse extends BleBaseResponse {
    private final static String TAG = "BlePKIInnerCustomCiphertextResponse";

    private byte[] data = null;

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
        // Exceptions from the base parse happen before the try below, so they still reach the
        // caller.
        super.byte2proto(data, idx, identify);
        // 跳过6字节应答头
        idx += 6;
        // A frame with 6 bytes or fewer past idx has no payload, so decoding only logs and
        // returns.
        int dataLength = data.length - idx;

        if (dataLength > 0) {


            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);

            // Any exception thrown while decrypting or storing the plaintext is logged here and
            // not rethrown.
            try {
                Result parseCmd = DKTAHelper.getInstance().sendKeyData(identify, bytes);
                if (parseCmd.isSuccess()) {
                    setData((byte[]) parseCmd.getData());
                    LogUtils.e(TAG, "parse result success");
                    parseResult();

                } else {
                    LogUtils.e(TAG, "parse result failed ：" + parseCmd.toString());


                }
            } catch (Exception e) {
                LogUtils.e(TAG, "parse result error : " + e.toString());
            }
        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    /**
     * 结果固定设置为0xf3
     */
    private void parseResult() {
        // A constant that does not depend on the plaintext; it only shows that decryption
        // succeeded.
        setResult((byte) 0xf3);
    }
}
