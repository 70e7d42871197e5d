/*
 * Receives a plaintext reply on message id 0x90 for the custom question-and-answer channel. After
 * the base class reads the header, it copies every byte past a six-byte skip into data without
 * calling DKTAHelper and sets result to -13. An empty payload is only logged, which leaves data
 * null and result at 0x00. The action field is never filled by byte2proto.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * <p>Description: 明文自定义通道</p>
 */

@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = (byte) 0x90)
        },
        description = "对外明文自定义通道，一问一答，暴露给App使用"
)
public class BleCustomPlaintextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomPlaintextResponse";

    private byte[] data = null;
    // byte2proto never sets this, so it stays 0x00 unless a caller uses setAction.
    private byte action = 0x00;
    private byte result = 0x00;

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

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);

        // 暴露给外部自定义协议，无需进行安全处理
        protoIndex += 0x06;
        // For example, a 12-byte frame with protoIndex 2 copies 4 bytes.
        int len = protoData.length - protoIndex - 0x00;
        if (len > 0) {

            byte[] allData = new byte[len];
            System.arraycopy(protoData, protoIndex, allData, 0x00, len);

            try {

                setData(allData);
                // setData runs first, so data is filled even if parseResult were to fail.
                parseResult();

            } catch (Exception e) {
                LogUtils.e(TAG, "parseResult err : " + ByteTools.hexBytes2String(allData));
            }
            // Runs after the try as well, so the payload is logged on success and after a caught
            // error.
            LogUtils.i(TAG, "parseResult data" + ByteTools.hexBytes2String(getData()));

        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        // Every non-empty payload ends with result -13.
        setResult((byte) -13);
    }
}
