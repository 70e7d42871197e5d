/*
 * Wraps the data array in a two-byte header, 0x11 followed by its length, and encrypts the result
 * with the VIN through DKTAHelper.requestSessionKey.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleMultiRandomResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;

/**
 * message: Request Master Key Random
 *
 */
@ProtocolMessage(protocol = BleMultiRandomResponse.class)
@Deprecated
public class BleMultiRandomRequest implements IBaseProtocol {

    private byte[] data;
    private String vin;

    /**
     * @param vin key vin
     */
    public BleMultiRandomRequest(String vin) {
        this.vin = vin;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // The constructor does not assign data, so on the first call it becomes {0} and the
        // plaintext is 11 01 00.
        if (this.data == null) {
            this.data = new byte[]{0};
        }

        byte[] messageValue = new byte[2 + this.data.length];

        messageValue[0] = (byte) 0x11;
        // The cast keeps only the low 8 bits of the length.
        messageValue[1] = (byte) this.data.length;

        System.arraycopy(this.data, 0, messageValue, 2, this.data.length);

        byte[] custom = new byte[0];

        Result requestSessionKeyResult = DKTAHelper.getInstance().requestSessionKey(vin, messageValue);
        if (requestSessionKeyResult.isSuccess()) {
            // Stays empty when the result is not successful.
            custom = (byte[]) requestSessionKeyResult.getData();
        }

        return custom;
    }

}
