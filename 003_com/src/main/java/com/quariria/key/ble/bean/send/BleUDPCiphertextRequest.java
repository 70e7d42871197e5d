/*
 * Wraps bytes that are already ciphertext, declared with protocol flag 9 and no response type.
 * proto2byte returns the stored array itself, with no copy and no further encryption. A null
 * passed to setData is returned as null.
 */
package com.quariria.key.ble.bean.send;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.tools.ByteTools;

/**
 * 加密数据
 */
@ProtocolMessage(
        params = {
                @ProtocolParam(sequence = 1, flags = 9),
        }
)
public class BleUDPCiphertextRequest implements IBaseProtocol {

    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        // The caller's array is stored by reference, so later changes by the caller alter what
        // gets sent.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void byte2proto(byte[] encodeData, int frameCount, String vin) {
    }

    @SuppressWarnings("Annotator")
    @Override
    public byte[] proto2byte() {
        // The indirection through packageData leaves the bytes unchanged.
        return packageData();
    }

    private byte[] packageData() {
        return getData();
    }

    @NonNull
    @Override
    public String toString() {
        return "BleUDPCiphertextRequest: "
                + " data = "
                + ByteTools.hexBytes2String(getData());
    }
}
