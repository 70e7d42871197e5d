/*
 * Receives the reply to an internal debug command. After the base class handles the frame, it
 * copies every byte past a 6-byte header into data, with no further decoding.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;

@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = (byte) 0x90),
        description = "内部调试指令响应体")
public class BleInternalCommandResponse extends BleBaseResponse {

    // Stays empty when the frame has nothing after the header, so getData never returns null.
    private byte[] data = new byte[0];

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        super.byte2proto(protoData, protoIndex, vin);
        protoIndex += 0x06; // skip response header
        int dataLen = protoData.length - protoIndex - 0;
        if (dataLen > 0) {
            data = new byte[dataLen];
            System.arraycopy(protoData, protoIndex, data, 0, dataLen);
        }
    }

    // Returns the stored array itself, not a copy.
    public byte[] getData() {
        return data;
    }
}
