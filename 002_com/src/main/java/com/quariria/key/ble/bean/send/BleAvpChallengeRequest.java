/*
 * Builds the 16-byte distance-challenge reply for automated parking as a header followed by a
 * body. The caller sets the RPA response, message counter, answered message ID and serial code.
 * proto2byte joins the two parts, logs them and returns them unencrypted. Because there is no
 * response class, nothing is matched as a reply.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * avp 距离挑战 短包指令
 * 指令 = 数据头+数据体
 * 数据头 ：应答流水号+应答消息ID+参数
 * 数据体：标志+长度+数据+校验和
 */
@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = 0x7F)
        , description = "泊车信息同步请求")
public class BleAvpChallengeRequest implements IBaseProtocol {

    /**
     * Each of these four fields defaults to zero when its setter is not called, and zero is then
     * written into the packet.
     */
    private byte rpaResponse;
    private byte msgCounter;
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
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        //发送的pack对象，不需要实现此方法
    }

    @Override
    public byte[] proto2byte() {
        // The 6-byte header comes first and the 10-byte body follows, giving 16 bytes in total.
        byte[] dataHeader = getDataHeader();
        byte[] dataBody = getDataBody();

        int dataLen = dataHeader.length + dataBody.length;

        byte[] data = new byte[dataLen];

        System.arraycopy(dataHeader, 0, data, 0, dataHeader.length);

        System.arraycopy(dataBody, 0, data, dataHeader.length, dataBody.length);

        LogUtils.i(this, "要发送的挑战码数据为：" + ByteTools.hexBytes2String(data));

        return data;
    }

    /**
     * 获取数据体头部字段数据
     */
    private byte[] getDataHeader() {
        // The header is a 2-byte serial, the answered message ID, then the fixed parameter bytes
        // 0xFB 0x02 0x00.
        byte[] pack = new byte[6];
        int pos = 0;
        ByteTools.putShort(pack, answerSerialCode, pos);
        pos += 2;
        pack[pos] = answerMsgId;
        pos += 1;

        byte[] par = new byte[]{(byte) 0xFB, 0x02, 0x00};
        System.arraycopy(par, 0, pack, pos, par.length);

        return pack;
    }

    /**
     * 获取数据体 字段数据
     */
    private byte[] getDataBody() {
        // The body is flag 0xA2, length, RPA response, five zero parameter bytes, message counter
        // and checksum.
        byte[] pack = new byte[10];

        int pos = 0;
        //标志
        pack[pos] = (byte) 0xA2;
        pos++;
        //长度
        pack[pos] = 0x08;
        pos++;
        //RPA 响应
        pack[pos] = rpaResponse;
        pos++;
        //参数
        byte[] par = new byte[5];
        System.arraycopy(par, 0, pack, pos, par.length);
        pos += par.length;
        //消息计数
        pack[pos] = msgCounter;
        //校验和
        byte sum = 0;
        // The bytes at indexes 2 to 8 are summed with byte overflow wrapping around. For example,
        // RPA 0x01 and counter 0x03 give a sum of 0x04.
        for (int i = 2; i <= pos; i++) {
            sum += pack[i];
        }
        // The checksum is the bitwise complement of the low byte of the sum, so a sum of 0x04
        // gives 0xFB.
        pack[pos + 1] = (byte) (sum ^ 0xff);
        return pack;
    }
}
