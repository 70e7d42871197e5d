/*
 * Builds a fixed 10-byte frame: two fixed header bytes, then the first eight bytes of the payload,
 * which must be set with setSendBytes before proto2byte is called.
 */
package com.quariria.key.park.internal.avp.request;

import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;

public class AvpSDKDataRequest extends BleUDPPlaintextRequest {

    private byte[] sendBytes;

    public void setSendBytes(byte[] sendBytes) {
        this.sendBytes = sendBytes;
    }

    public byte[] getSendBytes() {
        return sendBytes;
    }

    @Override
    public byte[] proto2byte() {

        byte[] sendData = new byte[10];

        sendData[0] = (byte) 0xa1;
        sendData[1] = (byte) 0x08;

        // Exactly 8 bytes are copied, so a null or shorter payload makes arraycopy throw, and
        // bytes after index 7 are dropped.
        System.arraycopy(sendBytes, 0, sendData, 2, 8);

        return sendData;
    }
}
