/*
 * Stores the raw body of message 0xD0, skipping two bytes past the retained header. Access goes
 * through ByteTools.cloneBytes, and the same messageId also tags BleVehicleUDPPlaintextResponse.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0xD0)}, description = "裸数据响应信息")
public class BleVehicleParkInfoResponse implements IBaseProtocol {
    private byte[] data = null;

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    public BleVehicleParkInfoResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
        // For example, retainLen 4 and a 12-byte frame give currentIndex 6 and 6 data bytes.
        int currentIndex = retainLen + 2;
        // A frame ending at or before currentIndex returns early and leaves data as it was.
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
