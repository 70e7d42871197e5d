/*
 * Holds the raw payload of the vehicle challenge-code message (0xC8). byte2proto keeps every byte
 * from two past the retained header to the end of the frame. getData and setData both pass through
 * ByteTools.cloneBytes.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0xC8)}, description = "车端挑战码信息")
public class BleVehicleChallengeInfoResponse implements IBaseProtocol {
    private byte[] data = null;

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    public BleVehicleChallengeInfoResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) {
        // The payload starts two bytes after retainLen. For example, retainLen 3 and an 8-byte
        // frame give currentIndex 5 and a 3-byte data array.
        int currentIndex = retainLen + 2;
        // A null frame, or one that ends at or before currentIndex, returns early and leaves data
        // as it was, which is null on a fresh instance.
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
