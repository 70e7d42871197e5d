/*
 * Decodes a response on message id -112 that is exposed to the App. After the base class parses
 * the frame, the bytes from six past the given index are PKI-decrypted with the VIN, kept as data,
 * and the result byte is set to 0xF3. Failures are only logged, so a caller sees null data and
 * result 0x00 when the payload is empty, decryption fails, or it throws.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = -112), description = "密文自定义通道，一问一答，暴露给App")
public class BlePKICustomCiphertextResponse extends BleBaseResponse {
    private static final String TAG = "BleInnerCustomCiphertextResponse";

    /**
     * Null until a successful decrypt, and getData returns this same array.
     */
    private byte[] data = null;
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

        // The parameter is local, so skipping these six bytes does not move the caller's index. A
        // frame of length index+6 or less gives contentLength 0 and takes the empty branch.
        index += 6;

        int contentLength = protoData.length - index - 0;
        if (contentLength > 0) {
            byte[] dataEn = new byte[contentLength];
            System.arraycopy(protoData, index, dataEn, 0, contentLength);
            // Any exception from decryption or from the byte[] cast is caught and logged, leaving
            // data and result as they were.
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
