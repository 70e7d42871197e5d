/*
 * Captures the body of message 0xD0 as the bytes from retainLen to the end, passed on unchanged.
 * Without a setter, data is filled only by byte2proto and read through ByteTools.cloneBytes.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0xD0)}, description = "车端明文UDP消息，SDK不响应，不处理，只把data数据返回给App")
public class BleVehicleUDPPlaintextResponse implements IBaseProtocol {

    private byte[] data = null;

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public BleVehicleUDPPlaintextResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
        // No extra bytes are skipped. For example, retainLen 2 and a 7-byte frame give 5 data
        // bytes, and a frame of 2 bytes or fewer returns early.
        int currentIndex = retainLen + 0;
        if (null == protoByte || protoByte.length <= currentIndex) {
            return;
        }

        data = new byte[protoByte.length - currentIndex];
        System.arraycopy(protoByte, currentIndex, data, 0, data.length);
    }

    @Override
    public byte[] proto2byte() {
        return new byte[0];
    }
}
