/*
 * Handles a reply whose payload, taken from six bytes past index, is passed with deviceId to
 * DKTAHelper.sendKeyData. On success the returned bytes are kept and result is set to -13. A
 * failed key call, an empty payload or an exception inside the try is only logged, which leaves
 * data null and result zero, so callers see the outcome through getResult rather than an error.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

@ProtocolMessage(params = @ProtocolParam(protocol = -0x70))
public class BleCustomCiphertextResponse extends BleBaseResponse {

    private static final String TAG = "BleInnerCustomCiphertextResponse";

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
        return this.result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceId) throws BleException {
        super.byte2proto(data, index, deviceId);
        // As in the other replies, everything from index plus six to the end of the array is the
        // payload.
        index += 6;
        int len = data.length;//取出数据
        int dataindex = index;
        int datalen = len - dataindex;
        if (datalen > 0) {
            byte[] date = new byte[datalen];
            System.arraycopy(data, dataindex, date, 0, datalen);
            try {

                Result result = DKTAHelper.getInstance().sendKeyData(deviceId, date);

                if (result.isSuccess()) {
                    // The returned data is cast to a byte array; any other type throws here and is
                    // caught below.
                    setData((byte[]) result.getData());

                    LogUtils.e(TAG, "parse result success");

                    parseResult();
                } else {
                    LogUtils.e(TAG, "parse result failed ：" + result.toString());
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "parse result error : " + e.toString());
            }
        } else {
            LogUtils.e(TAG, "onReceivePack data is Empty");
        }
    }

    /**
     * 解密后结果 封装
     */
    private void parseResult() {
        // -13 is set without reading data, so it only marks that the key call succeeded.
        setResult((byte) -13);
    }
}
