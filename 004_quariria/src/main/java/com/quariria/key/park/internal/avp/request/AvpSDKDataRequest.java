/*
 * Wraps caller-supplied payload bytes into a fixed-size plaintext BLE request, whose encoded form
 * proto2byte builds.
 */
package com.quariria.key.park.internal.avp.request;

import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;

public class AvpSDKDataRequest extends BleUDPPlaintextRequest {

    private byte[] sendBytes;


    public void setSendBytes(byte[] bytes) {
        this.sendBytes = bytes;
    }
    public byte[] getSendBytes() {return sendBytes;}

    @Override
    public byte[] proto2byte() {
        // 头部 0xA1，长度 8，后跟 8 字节数据
        byte[] sendBuffer = new byte[10];
        sendBuffer[0] = (byte) 0xA1;
        sendBuffer[1] = (byte) 0x08;
        // setSendBytes must be called first with an array of at least 8 bytes: a null or shorter
        // array makes arraycopy throw, and any bytes past the eighth are dropped.
        System.arraycopy(sendBytes, 0, sendBuffer, 2, 8);

        return sendBuffer;
    }
}
