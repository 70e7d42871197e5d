/*
 * Builds the outgoing challenge-code frame sent from the app to the vehicle; the receive direction
 * does nothing. Callers fill the four fields through the setters. proto2byte then joins a 6-byte
 * header with a 10-byte body and returns a 16-byte frame, logging it as hex first. The header
 * holds the answer serial code, the answer message ID and a fixed three-byte state. The body ends
 * in a checksum over its payload bytes.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * <p>
 * 挑战码数据同步请求<br/>
 * 数据由头部（应答序列号、应答消息ID、状态）和数据体（类型、长度、rpaResponse、预留、MSG Counter、校验和）组成。
 * </p>
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = 127),
        description = "泊车信息同步请求"
)
public class BleChallengeRequest implements IBaseProtocol {

    private byte rpaResponse;
    private byte msgCounter;
    private byte answerMsgId;
    private short answerSerialCode;

    public BleChallengeRequest() {

    }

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
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        // 泊车信息同步请求是app主动发送给车机的，该类中不会出现byte2proto
    }

    @Override
    public byte[] proto2byte() {
        byte[] header = getDataHeader();
        byte[] body = getDataBody();

        // The 6-byte header plus the 10-byte body gives 16 bytes, and the body is copied directly
        // after the header.
        int dataLen = header.length + body.length;
        byte[] data = new byte[dataLen];

        int index = 0;
        System.arraycopy(header, 0, data, index, header.length);
        index += header.length;
        System.arraycopy(body, 0, data, index, body.length);

        LogUtils.i(this, "要发送的挑战码数据为：" + ByteTools.hexBytes2String(data));

        return data;
    }

    private byte[] getDataHeader() {
        int dataLen = 6;
        byte[] data = new byte[dataLen];

        int index = 0;
        // The serial code takes offsets 0 and 1, in whatever byte order ByteTools.putShort uses,
        // and the message ID goes at offset 2.
        ByteTools.putShort(data, answerSerialCode, index);
        index += 2;

        data[index] = answerMsgId;
        index += 1;

        // The three state bytes fill offsets 3 to 5, which completes the 6-byte header, so index
        // is not advanced again.
        byte[] state = new byte[]{(byte) 0xFB, 0x02, 0x00};
        System.arraycopy(state, 0, data, index, state.length);
        return data;
    }

    private byte[] getDataBody() {
        int dataLen = 10;
        byte[] data = new byte[dataLen];

        int index = 0;
        // Body layout: offset 0 is the type, 1 the length, 2 rpaResponse, 3 to 7 five zero reserve
        // bytes, 8 msgCounter and 9 the checksum.
        data[index] = (byte) 0xA1;
        index += 1;

        data[index] = (byte) 0x08;
        index += 1;

        data[index] = rpaResponse;
        index += 1;

        byte[] reserve = new byte[]{0, 0, 0, 0, 0};
        System.arraycopy(reserve, 0, data, index, reserve.length);
        index += reserve.length;

        data[index] = msgCounter;

        // 校验和：从rpaResponse到MSG Counter逐字节累加后取反
        byte checkSum = 0;
        // Offsets 2 through 8 are summed (index is 8 at this point) in a byte, so the total wraps
        // modulo 256, and XOR with 0xFF inverts every bit. Example: rpaResponse 0x10 and
        // msgCounter 0x03 with zero reserve bytes give a sum of 0x13 and a checksum of 0xEC.
        for (int i = 2; i <= index; i++) {
            checkSum += data[i];
        }
        data[index + 1] = (byte) (checkSum ^ 0xFF);
        return data;
    }
}
