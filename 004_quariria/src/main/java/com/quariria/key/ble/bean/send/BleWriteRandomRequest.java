/*
 * Holds a write payload for the protocol binding with byte value 0x40 and response type
 * BleWriteRandomResponse, and hands it out unchanged as the outgoing bytes.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleWriteRandomResponse;
import com.quariria.key.business.sender.annotation.ProtocolBinding;
import com.quariria.key.business.sender.annotation.ProtocolParam;
import com.quariria.key.tools.ByteTools;

@ProtocolBinding(
        params = @ProtocolParam(byteValue = 0x40),
        protocolClass = BleWriteRandomResponse.class
)
public class BleWriteRandomRequest implements IBaseProtocol {

    /**
     * Starts as four zero bytes, so proto2byte yields a 4-byte payload even if setData is never
     * called.
     */
    private byte[] data = new byte[4];

    public byte[] getData() {
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public void byte2proto(byte[] byteSource, int startAt, String opcode) {

    }

    @Override
    public byte[] proto2byte() {
        return data;
    }

}
