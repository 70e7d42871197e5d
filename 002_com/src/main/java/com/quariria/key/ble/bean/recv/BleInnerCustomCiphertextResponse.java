/*
 * Receives the vehicle's answer on the internal encrypted one-request, one-answer channel.
 * byte2proto lets the base class handle the frame first. It then takes the bytes after a 6-byte
 * header and decrypts them through DKTAHelper.parseCmd with the vin. When decryption succeeds, it
 * stores the plaintext and sets the result code. Failures and exceptions are only logged, so
 * callers see the defaults.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x90),
        description = "内部密文自定义通道，一问一答，仅限SDK业务使用，不可暴露给App")
public class BleInnerCustomCiphertextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomCiphertextResponse";
    // Remains null until a decryption succeeds.
    private byte[] data = null;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    // Stays 0x00 unless decryption succeeds, when parseResult sets it to 0xf3; getResult returns
    // this field, not the base class result.
    private byte result = 0x00;

    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex += 0x06; // skip response header
        // A frame of header length or shorter gives zero or less, and only an empty-data message
        // is logged.
        int dataLen = protoData.length - protoIndex - 0;
        if (dataLen > 0) {
            byte[] dataEn = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, dataEn, 0, dataLen);
            // Any exception from decryption is caught here, so after the base step nothing in this
            // method throws and data and result simply keep their earlier values.
            try {

                ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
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
        setResult((byte) 0xf3);
    }
}
