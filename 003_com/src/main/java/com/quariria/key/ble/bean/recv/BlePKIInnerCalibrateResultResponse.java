/*
 * Decodes the inner calibrate-result frame, which has no reply header to skip. Every byte from idx
 * onward goes to DKTAHelper.sendKeyData, and the plaintext replaces data. The class implements
 * IBaseProtocol directly, proto2byte produces an empty array, and failures are only logged.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(params = @ProtocolParam(flags = 0x12))
public class BlePKIInnerCalibrateResultResponse implements IBaseProtocol {

    /**
     * Starts as an empty array, so a fresh object has data to return before any decode.
     */
    private byte[] data = new byte[0];


    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {
        return "BlePKIInnerCalibrateResultResponse {" +
                "data=" + ByteTools.hexBytes2String(data) +
                '}';
    }


    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }

    @Override
    public void byte2proto(byte[] data, int idx, String identify) {
        int dataLength;
        // Null data, or an idx at or past the end, skips decoding and leaves data unchanged.
        // Example: a 10-byte frame with idx 4 sends 6 bytes to the helper.
        if (null != data && idx < data.length) {
            dataLength = data.length - idx;
            byte[] bytes = new byte[dataLength];
            System.arraycopy(data, idx, bytes, 0, dataLength);
            Result result = DKTAHelper.getInstance().sendKeyData(identify, bytes);
            if (result.isSuccess()) {
                // The helper's array is stored as returned, without a copy.
                this.data = (byte[]) result.getData();
            } else {
                LogUtils.e(this, "BlePKIInnerCalibrateResultResponse parse error");
            }
        }
    }
}
