/*
 * Builds the outgoing challenge frame as a 6-byte header followed by a 10-byte body, so proto2byte
 * returns 16 bytes. Callers fill rpaResponse, msgCounter, answerMsgId and answerSerialCode through
 * the setters before calling proto2byte, because each call reads the fields as they stand at that
 * moment. Any field left unset goes out as zero.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * 通信枚举：挑战码请求
 *
 */
@ProtocolMessage(params = {
        @ProtocolParam(flags = 0x7F),
})
public class BleChallengeRequest implements IBaseProtocol {


    // Written into body offset 2, the first byte the checksum covers.
    private byte rpaResponse;
    private byte msgCounter;
    private byte answerMsgId;   //消息ID
    private short answerSerialCode;   //流水号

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
    public void byte2proto(byte[] data, int sn, String vin) throws BleException {


    }

    @Override
    public byte[] proto2byte() {


        // The header comes first and the body second. The header ends at offset 5, so the body
        // starts at offset 6 of the joined array.
        byte[] dataHeader = getDataHeader();

        byte[] dataBody = getDataBody();

        byte[] datas = new byte[dataHeader.length + dataBody.length];

        System.arraycopy(dataHeader, 0, datas, 0, dataHeader.length);
        System.arraycopy(dataBody, 0, datas, dataHeader.length, dataBody.length);

        LogUtils.i(this, "要发送的挑战码数据为：" + ByteTools.hexBytes2String(datas));



        return datas;
    }

    /**
     * 获取头部数据
     * 6个字节
     *
     * @return byte[]
     */
    private byte[] getDataHeader() {

        // Layout: offsets 0-1 hold answerSerialCode, offset 2 holds answerMsgId and offsets 3-5
        // are zero.
        byte[] headerBytes = new byte[6];

        int index = 0;

        //发送端生成的应答流水号
        ByteTools.putShort(headerBytes, answerSerialCode, index);

        index += 2;

        //与应答流水号所对应的消息ID
        headerBytes[index] = answerMsgId;

        index += 1;

        //填0
        byte[] msgValues = {0, 0, 0};
        System.arraycopy(msgValues, 0, headerBytes, index, msgValues.length);

        return headerBytes;
    }

    /**
     * 获取消息体数据
     * 10个字节
     *
     * @return byte[]
     */
    private byte[] getDataBody() {

        // Layout: offset 0 is the message ID, 1 is the length 8 (counting offsets 2 to 9), 2 is
        // rpaResponse, 3-7 are zero, 8 is msgCounter and 9 is the checksum.
        byte[] mBody = new byte[10];
        int i = 0;

        //消息ID
        mBody[i] = (byte) 0xA1;
        i += 1;

        //body length
        mBody[i] = 0x08;
        i += 1;

        // RPA_RESPONSE;
        mBody[i] = this.rpaResponse;
        i += 1;

        //reserved
        byte[] msgVals2 = {0, 0, 0, 0, 0};
        System.arraycopy(msgVals2, 0, mBody, i, msgVals2.length);

        i += 5;

        //Message Counter
        mBody[i] = this.msgCounter;


        //check
        byte p3 = 0;
        // Offsets 2 to 8 are summed in a byte, so the sum wraps modulo 256, and the total is then
        // inverted. For example, rpaResponse 0x05 and msgCounter 0x03 sum to 0x08 and give
        // checksum 0xF7, while 0xF0 and 0x20 wrap to 0x10 and give 0xEF.
        for (int j = 2; j <= 8; j++) {
            p3 += mBody[j];
        }
        // i stays at 8 after the counter, so the checksum is placed at the last index, 9, through
        // mBody.length rather than through i.
        mBody[mBody.length - 1] = (byte) (p3 ^ 0xFF);


        return mBody;
    }
}
