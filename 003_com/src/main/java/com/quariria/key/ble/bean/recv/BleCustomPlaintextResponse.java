/*
 * Keeps the payload of a reply exactly as it arrives, with no key call, and sets result to -13
 * once the payload is stored. byte2proto takes everything from six bytes past index to the end of
 * the array. An empty payload is only logged, which leaves data null and result zero.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * sdk 内部自定义-明码控制回复
 */

@ProtocolMessage(params = {@ProtocolParam(protocol = -0x70)})
public class BleCustomPlaintextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomPlaintextResponse";

    private byte[] data = null;
    private byte action = 0;
    private byte result = 0;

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
        return this.result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceId) throws BleException {
        super.byte2proto(data, index, deviceId);
        index += 6;
        int len = data.length;//取出数据
        int dataindex = index;
        int datalen = len - dataindex;
        if (datalen > 0) {
            byte[] date = new byte[datalen];
            System.arraycopy(data, dataindex, date, 0, datalen);
            try {
                // data is set before parseResult, so the log after the try prints the payload even
                // when parseResult throws.
                setData(date);
                parseResult();
            } catch (Exception e) {

                LogUtils.e(TAG, "parseResult err : " + ByteTools.hexBytes2String(date));
            }
            LogUtils.i(TAG, "parseResult data" + ByteTools.hexBytes2String(this.data));
        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    private void parseResult() {
        // -13 is set without looking at data, so it only marks that a non-empty payload arrived.
        setResult((byte) -13);
    }
}
