/*
 * Builds a request with a type byte and a length byte in front of the given bytes; it is paired
 * with VerifyRandomResponse under flag 0x01.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;

@ProtocolMessage(protocol = VerifyRandomResponse.class,
        params = @ProtocolParam(flags = 0x01))
public class VerifyRandomRequest implements IBaseProtocol {
    private byte[] data;
    public VerifyRandomRequest(byte[] data){
        this.data = data;
    }
    @Override
    public byte[] proto2byte() {
        // Layout is [0x01, length, data...]; for example, data {0x0A, 0x0B, 0x0C} becomes [0x01,
        // 0x03, 0x0A, 0x0B, 0x0C].
        byte[] bytes = new byte[2 + data.length];
        bytes[0] = (byte) 0x01;
        bytes[1] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 2 , data.length);
        return bytes;
    }

    @Override
    public void byte2proto(byte[] data, int offset, String vin) throws BleException {

    }
}
