/*
 * Receives a ciphertext reply on message id 0x90 for the custom question-and-answer channel. After
 * the base class reads the header, it skips six bytes, passes the rest with the vin to
 * DKTAHelper.parseCmd, and keeps the returned bytes as data without interpreting them. Failures
 * are only logged and never reach onProtocolParseError. In that case result stays 0x00, and
 * callers tell success from failure by result and data.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

/**
 * <p>Description: 内部密文处理</p>
 */

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = (byte) 0x90)
        },
        description = "密文自定义通道，一问一答，暴露给App"
)
public class BleCustomCiphertextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomCiphertextResponse";

    // Holds the array returned by parseCmd as it is. setData and getData store and return the same
    // reference.
    private byte[] data = null;
    // Stays 0x00 unless parseCmd succeeded and the cast to byte[] passed.
    private byte result = 0x00;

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
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);

        protoIndex += 0x06;
        // For example, a 16-byte frame with protoIndex 0 leaves 10 bytes to parse.
        int len = protoData.length - protoIndex - 0x00;
        if (len > 0) {

            byte[] dataEn = new byte[len];
            System.arraycopy(protoData, protoIndex, dataEn, 0x00, len);

            // The try covers parseCmd, the cast and parseResult, so any exception from them is
            // logged and swallowed.
            try {

                ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd(vin, dataEn);
                if (responseConfig.isSuccess()) {
                    setData((byte[]) responseConfig.getResData());
                    // The null check keeps the log line from throwing when parseCmd succeeds but
                    // returns no data.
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
        // -13 is the only non-default result this class sets, and only after a successful
        // parseCmd.
        setResult((byte) -13);
    }
}
