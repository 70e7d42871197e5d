/*
 * Builds the outgoing frame for the protocol binding with byte value 0x01, wrapping a
 * caller-supplied payload in a marker-and-length header.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.business.sender.annotation.ProtocolBinding;
import com.quariria.key.business.sender.annotation.ProtocolParam;
import com.quariria.key.components.dependence.bluetooth.error.BleError;

@ProtocolBinding(
        params = @ProtocolParam(byteValue = 0x01),
        protocolClass = VerifyRandomResponse.class
)
public class VerifyRandomRequest implements IBaseProtocol {

    private byte[] data;

    public VerifyRandomRequest(byte[] data) {
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] byteSource, int startAt, String opcode) throws BleError {

    }

    @Override
    public byte[] proto2byte() {
        // The frame is marker, length, then payload: a 3-byte payload gives 5 bytes, 01 03 d0 d1
        // d2. A length over 255 wraps in the byte cast, so 300 is written as 44.
        byte[] wholeData = new byte[2 + data.length];
        wholeData[0] = (byte) 0x01;
        wholeData[1] = (byte) data.length;
        System.arraycopy(data, 0, wholeData, 2, data.length);
        return wholeData;
    }

}
