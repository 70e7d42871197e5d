/*
 * Builds the plaintext AVP challenge frame. It is a six-byte header with the answered serial code
 * and message ID, followed by a ten-byte body carrying the RPA response, the message counter and a
 * checksum. Fields are set through setters before proto2byte, which joins header and body into
 * sixteen bytes and logs them. Nothing is encrypted here, and byte2proto parses nothing.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * AVP challenge request
 *
 */
@ProtocolMessage(
        params = @ProtocolParam(flags = 127)
)
public class BleAvpChallengeRequest implements IBaseProtocol {

    private byte msgCounter;

    private byte rpaResponse;

    private byte answerMsgId;

    private short answerSerialCode;

    public void setRpaResponse(byte rpaResponse) {
        this.rpaResponse = rpaResponse;
    }

    public void setMsgCounter(byte msgCounter) {
        this.msgCounter = msgCounter;
    }

    public void setAnswerMsgId(byte answerMsgId) {
        this.answerMsgId = answerMsgId;
    }

    public void setAnswerSerialCode(short answerSerialCode) {
        this.answerSerialCode = answerSerialCode;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit) throws BleException {
        //do nothing
    }

    @Override
    public byte[] proto2byte() {
        byte[] dataHeanderBytes = getDataHeader() ;
        byte[] dataBodyBytes = getDataBody() ;
        byte[] dataToBeSend = new byte[dataHeanderBytes.length + dataBodyBytes.length];
        System.arraycopy(dataHeanderBytes, 0, dataToBeSend, 0, dataHeanderBytes.length);
        System.arraycopy(dataBodyBytes, 0, dataToBeSend, dataHeanderBytes.length, dataBodyBytes.length);
        LogUtils.i(this, "要发送的挑战码数据为："+ ByteTools.hexBytes2String(dataToBeSend));
        return dataToBeSend;
    }

    private byte[] getDataHeader() {
        // Header layout: bytes 0–1 hold the serial code, byte 2 the answered message ID, and bytes
        // 3–5 fixed reserved values.
        byte[] result = new byte[6];
        ByteTools.putShort(result, answerSerialCode, 0);
        result[2] = answerMsgId;
        byte[] reserve = new byte[]{(byte) 0xFB, 0x02, 0x00};
        System.arraycopy(reserve, 0, result, 3, 3);
        return result;
    }

    private byte[] getDataBody() {
        // Body layout: tag 0xA2, then length 0x08 covering bytes 2–9. These are the RPA response,
        // five zero bytes, the counter and the checksum.
        byte[] result = new byte[10];
        result[0] = (byte) 0xa2;
        result[1] = (byte) 0x08;
        result[2] = rpaResponse;
        byte[] reserve = new byte[5];
        System.arraycopy(reserve, 0, result, 3, 5);
        result[8] = msgCounter;
        // 校验位：第2至8字节之和取反
        byte sum = 0;
        // The sum wraps within a byte, and XOR with 0xFF inverts it. For example, with rpaResponse
        // 0x01 and msgCounter 0x03, the sum is 0x04 and the checksum is 0xFB.
        for (int i = 2; i <= 8; i++) {
            sum += result[i];
        }
        result[9] = (byte) (sum ^ 0xff);
        return result;
    }
}
