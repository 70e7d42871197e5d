/*
 * Captures a debug-information packet as a raw byte array. Unlike the BleBaseResponse replies, it
 * skips no header: byte2proto keeps everything from index to the end of the array. proto2byte
 * returns an empty array, so this class only decodes.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.tools.ByteTools;

/**
 * 调试信息
 */
@ProtocolMessage(params = @ProtocolParam(protocol = 0x11))
public class BleDebugInfoResponse implements IBaseProtocol {

    private byte[] data = null;

    public byte[] getData() {
        // Both the getter and the setter pass the bytes through ByteTools.cloneBytes.
        return ByteTools.cloneBytes(this.data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    @NonNull
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceId) {
        int len = data.length;//取出数据
        int dataindex = index;
        int datalen = len - dataindex;
        // When index lies past the end of the array, the negative length is floored at zero.
        if (datalen < 0) {
            datalen = 0;
        }
        byte[] date = new byte[datalen];
        System.arraycopy(data, dataindex, date, 0, datalen);
        setData(date);
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }
}
