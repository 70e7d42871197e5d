/*
 * Holds the payload of the write-random request for GATT message id 0x40. proto2byte sends the
 * stored bytes exactly as they are, with no header or length prefix added.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleWriteRandomResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.tools.ByteTools;

/**
 * Description: 写随机数请求
 */
@CommandProtocol(
        gattProtocolArray = {
                @GattProtocol(messageId = 0x40)
        },
        responseClass = BleWriteRandomResponse.class,
        description = "写随机数请求"
)
public class BleWriteRandomRequest implements IBaseProtocol {

    // Starts as a four-byte array, so proto2byte yields a 4-byte message even if setData is never
    // called; whatever array setData stores is sent instead.
    private byte[] data = new byte[4];

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] pValue, int pOffset, String vin) {}

    @Override
    public byte[] proto2byte() {
        return data;
    }

}
