/*
 * Captures the body of message 0xD1 as the bytes from retainLen to the end, unchanged by this
 * class. There is no setter, so data is filled only by byte2proto and read through
 * ByteTools.cloneBytes.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0xD1)}, description = "车端密文UDP消息，SDK不响应，不处理，只把data数据解密后返回给App")
public class BleVehicleUDPCiphertextResponse implements IBaseProtocol {

    private byte[] data = null;

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public BleVehicleUDPCiphertextResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
        // No offset is added past retainLen. For example, retainLen 5 and a 9-byte frame give 4
        // bytes, and a frame of 5 bytes or fewer leaves data untouched.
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
