/*
 * Decodes the SDK-internal ciphertext reply on message id -112, which is not handed to the App.
 * Once the base class has parsed the frame, everything from six bytes past the index is
 * PKI-decrypted with the VIN, stored as data, and result is set to 0xF3. Empty payloads, failed
 * decryption and exceptions are only logged, leaving data null and result 0x00.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "内部密文自定义通道，一问一答，仅限SDK业务使用，不可暴露给App")
public class BlePKIInnerCustomCiphertextResponse extends BleBaseResponse {
    private static final String TAG = "BlePKIInnerCustomCiphertextResponse";

    private byte[] data = null;
    /**
     * Stays 0x00 unless decryption succeeds; parseResult sets it without reading the decrypted
     * bytes.
     */
    private byte result = (byte) 0x00;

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
    public void byte2proto(byte[] protoData, int index, String vin) throws BleException {
        super.byte2proto(protoData, index, vin);

        index += 6;

        // For example, a 20-byte frame with index 4 gives index 10 and contentLength 10, copied
        // from offset 10.
        int contentLength = protoData.length - index - 0;
        if (contentLength > 0) {
            byte[] dataEn = new byte[contentLength];
            System.arraycopy(protoData, index, dataEn, 0, contentLength);
            // The try covers both the decrypt call and the byte[] cast, so neither can escape
            // byte2proto.
            try {
                ResponseConfig responseConfig = DKTAHelper.getInstance()
                        .pkiDecrypt(vin, dataEn);

                if (responseConfig.isSuccess()) {
                    setData((byte[]) responseConfig.getResData());
                    LogUtils.e(TAG, "parse result success, length : " + (getData() == null ? 0 : getData().length));
                    parseResult();
                } else {
                    LogUtils.e(TAG, "parse result failed ：" + responseConfig.toString());
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "parse result error : " + e.toString());
            }
        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        setResult((byte) 0xF3);
    }
}
