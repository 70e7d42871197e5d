/*
 * Carries the random bytes as the entire request payload; the annotation pairs it with
 * BleWriteRandomResponse and flag 0x40.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleWriteRandomResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.tools.ByteTools;

@ProtocolMessage(protocol = BleWriteRandomResponse.class,
        params = @ProtocolParam(flags = 0x40))
public class BleWriteRandomRequest implements IBaseProtocol {
    /**
     * Four zero bytes unless setData replaces them.
     */
    private byte[] data = new byte[4];

    public byte[] getData() {
        // Getter and setter both copy, so callers and this request never share an array.
        return ByteTools.cloneBytes(data);
    }

    public void setData(byte[] data) {
        this.data = ByteTools.cloneBytes(data);
    }

    @Override
    public byte[] proto2byte() {
        // The payload is sent exactly as stored, with no type or length header.
        return data;
    }

    /**
     * Left empty because this request is only sent, never parsed.
     */
    @Override
    public void byte2proto(byte[] data, int offset, String vin) {

    }
}
