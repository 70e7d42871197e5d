/*
 * Holds the raw bytes of a debug-info upload frame (message id 0x11). It has no header parsing, no
 * offset skip and no parseCmd step: everything from index to the end of the frame becomes data.
 * proto2byte returns an empty array, so this class is only used to decode.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

/**
 * Ble 调试信息返回体
 */
@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = (byte) 0x11)
        },
        description = "车端调试信息上传响应体"
)
public class BleDebugInfoResponse implements IBaseProtocol {
    private byte[] data = null;

    public byte[] getData() {
        // The getter and the setter both pass through ByteTools.cloneBytes.
        return ByteTools.cloneBytes(this.data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void byte2proto(byte[] data, int index, String vin) {
        // For example, a 12-byte frame with index 4 copies bytes 4 to 11, which is 8 bytes. An
        // index equal to the length gives an empty array.
        int len = data.length - index - 0x00;
        if (len < 0x00) {
            len = 0x00;
        }
        byte[] debugData = new byte[len];
        System.arraycopy(data, index, debugData, 0x00, len);
        setData(debugData);
    }

    @Override
    public byte[] proto2byte() {
        // Nothing is encoded for this frame, and the result is always empty.
        return new byte[0];
    }


}
