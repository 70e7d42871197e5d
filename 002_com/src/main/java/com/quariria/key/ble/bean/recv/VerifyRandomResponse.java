/*
 * Handles the verify-random reply (0x90). After BleBaseResponse.byte2proto it only checks that the
 * frame is long enough, and it encodes through the base class unchanged.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0x90)}, description = "写随机数响应体")
public class VerifyRandomResponse extends BleBaseResponse {

    private int result = 0;


    public VerifyRandomResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) throws BleException{
        super.byte2proto(protoByte, retainLen, vin);

        // At least six bytes must follow retainLen, or BleException(302) is thrown. For example,
        // retainLen 4 with a 9-byte frame leaves 5 and throws.
        int space = protoByte.length - retainLen;
        if (space < 6) {
            throw new BleException(302);
        }
    }


    @Override
    public byte[] proto2byte() {


        // Serialization is delegated entirely to BleBaseResponse.
        return super.proto2byte();
    }

}
