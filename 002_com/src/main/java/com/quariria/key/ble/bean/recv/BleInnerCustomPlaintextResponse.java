/*
 * Receives the vehicle's answer on the internal plaintext one-request, one-answer channel. After
 * the base class handles the frame, byte2proto copies everything past a 6-byte header into data
 * unchanged and sets the result code to 0xf3. A frame with nothing after the header only logs an
 * error and keeps the defaults.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x90),
        description = "明文自定义通道，一问一答，仅限SDK业务使用，不可直接给App使用")
public class BleInnerCustomPlaintextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomPlaintextResponse";
    private byte[] data = null;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    // byte2proto never touches this field; it changes only through setAction.
    private byte action = 0x00;

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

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
        int dataLen = protoData.length - protoIndex - 0;
        if (dataLen > 0) {
            byte[] allData = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, allData, 0, dataLen);

            try {
                // data is assigned before parseResult runs, so the log line after the try shows
                // the payload even if parseResult throws.
                setData(allData);
                parseResult();
            } catch (Exception e) {
                LogUtils.e(TAG, "parseResult err : " + ByteTools.hexBytes2String(allData));
            }
            LogUtils.i(TAG, "parseResult data" + ByteTools.hexBytes2String(data));
        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        setResult((byte) 0xf3);
    }
}
