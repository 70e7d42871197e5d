/*
 * Wraps one Bluetooth message as a six-byte header (message id, sequence byte, two-byte body
 * length, two-byte serial number) followed by a body. To send, setProto with an attType fills the
 * body from the protocol's own bytes and the id from its CommandProtocol annotation; proto2byte
 * then lays out header and body with the given serial number. To receive, byte2proto reads the
 * header fields and passes the remaining bytes to a fresh instance of the given protocol class.
 * TAIL_LENGTH is zero, so nothing follows the body.
 */
package com.quariria.key.ble.bean;

import androidx.annotation.NonNull;

import com.quariria.key.business.command.ProtocolHelper;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

/**
 * 低层蓝牙协议的包装类，将业务协议转换为 低层将要传输的bytes，或者将响应的协议转换为 业务层的处理对象
 *
 */
public class BleWholeProtocol {


    //*******************响应协议的解析头部**************
    public static final byte NO_PACK_UNICODE = (byte) 0xA1;        //无需分包是序列号,直接强制写死上层
    public static final byte PACK_START_UNICODE = (byte) 0xF0;
    public static final byte PACK_LAST_UNICODE = 0x1;        //分包的时候，最后一个包的序列号
    /**
     * The sum of the one-byte id, one-byte sequence, two-byte length and two-byte serial that
     * proto2byte writes.
     */
    public static final int HEAD_LENGTH = 6;//每一个包里带有一个协议相应的头部信息长度
    public static final int TAIL_LENGTH = 0;//每个包尾部信息的长度
    private static final byte ANSWER_MSG_ID = (byte) 0x90;

    private IBaseProtocol proto; //协议对象
    private byte msgId; //响应的CMDType
    private byte msgUnicode;//消息序列号
    private short bodyLen;     //PACK中协议包实际内容长度	因此 PACK_LEN一般是 msgBodyLen + HEAD_LEN + TAIL_LEN(CRC校验码长度）
    private short msgSerialCode;  //消息流水号

    private byte[] messageBody = new byte[0];  //内容部分，将proto转换为bytes的内容

    public BleWholeProtocol() {
        proto = null;
        msgId = 0;
        // Starts as the single-packet sequence value; byte2proto and setMsgUnicode overwrite it.
        msgUnicode = NO_PACK_UNICODE;
        bodyLen = 0;
        msgSerialCode = 0;
        messageBody = new byte[0];
    }

    /**
     * Returns the held array itself, so changes the caller makes to it reach the next proto2byte.
     */
    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = ByteTools.cloneBytes(messageBody);
    }

    /**
     * 获取所有的byte，internal调用
     *
     * @param groupBytes 按命令接收的byte组
     */
    public void byte2proto(byte[] groupBytes, Class<? extends IBaseProtocol> cls, String vin)
            throws BleException {
        try {
            LogUtils.v(BleWholeProtocol.class,
                    "收到的数据包为: " + ByteTools.hexBytes2String(groupBytes) + "\n"
                            + "接受对象类类为: " + (null == cls ? "未知" : cls.getSimpleName()) + "\n"
                            + "Vin号为: " + DKString.captchaString(vin));
            // pos ends at 6, matching HEAD_LENGTH. A group shorter than two bytes fails on the
            // direct indexing and ends as BleException 302.
            int pos = 0;

            // 消息部分
            msgId = groupBytes[pos++];
            msgUnicode = groupBytes[pos++];
            bodyLen = ByteTools.getShort(groupBytes, pos);
            pos += 2;
            msgSerialCode = ByteTools.getShort(groupBytes, pos);
            pos += 2;

            // The header fields are already overwritten at this point, so they keep the received
            // values even when this throws.
            if (null == cls) {
                throw new BleException(302);
            }

            // newInstance needs an accessible no-argument constructor; any failure falls to the
            // generic catch below.
            proto = cls.newInstance();
            // The protocol parses from offset 6, just past the header, and is given the vin.
            proto.byte2proto(groupBytes, pos, vin);
        } catch (BleException e) {
            LogUtils.e(this, "byte2proto发生了异常: " + e);
            // Any BleException, including one the protocol throws, is rethrown with code 302 but
            // keeps its detail and description.
            BleException exception = new BleException(302);
            exception.setDetail(e.getDetail());
            exception.setDescription(e.getDescription());
            throw exception;
        } catch (Exception e) {
            LogUtils.e(this, "byte2proto发生了异常: " + e.getMessage());
            throw new BleException(302);
        }
    }

    /**
     * 将协议 wholeProtocol转化到 bytes，internal调用
     *
     * @return byte列表
     */
    public byte[] proto2byte(short msgSerialCode) {
        // Passing -1 makes the header length follow the body size.
        return proto2byte(msgSerialCode, (short) -1);
    }

    /**
     * 将协议 wholeProtocol转化到 bytes，internal调用
     *
     * @param msgSerialCode 当前的流水id
     * @return byte列表
     */
    public byte[] proto2byte(short msgSerialCode, short bodyLen) {
        int pos = 0;

        // Example: a 10-byte body with bodyLen -1 writes 10 and builds a 16-byte array. An
        // explicit bodyLen is written as given, while the array size still follows the body.
        if (bodyLen < 0) {
            this.bodyLen = (short) messageBody.length;
        } else {
            this.bodyLen = bodyLen;
        }
        // Both values stay on this object, so the getters report what was last built.
        this.msgSerialCode = msgSerialCode;

        byte[] bytes = new byte[HEAD_LENGTH + messageBody.length + TAIL_LENGTH];

        // 头部信息
        bytes[pos++] = msgId;
        bytes[pos++] = msgUnicode;

        // 包长度
        ByteTools.putShort(bytes, this.bodyLen, pos);
        pos = pos + 2;

        // 消息流水号
        ByteTools.putShort(bytes, this.msgSerialCode, pos);
        pos = pos + 2;
        System.arraycopy(messageBody, 0, bytes, pos, messageBody.length);

        return bytes;
    }

    /**
     * 消息ID是否为0x90
     *
     * @return 是否为0x90
     */
    public boolean is90MsgId() {
        return getMsgId() == ANSWER_MSG_ID;
    }

    public IBaseProtocol getProto() {
        return proto;
    }

    public void setProto(IBaseProtocol proto, int attType) {
        this.proto = proto;
        // A null protocol is stored, but the body and id keep their previous values.
        if (null == proto) {
            LogUtils.e(BleWholeProtocol.class, "发送的数据没有协议");
            return;
        }
        messageBody = proto.proto2byte();
        // A protocol that yields no bytes sends an empty body, which gives a six-byte packet.
        if (null == messageBody) {
            messageBody = new byte[0];
        }

        //获取注解的msgId
        CommandProtocol commandProtocol = proto.getClass().getAnnotation(CommandProtocol.class);
        // Without the annotation the body is already updated, but msgId stays as it was.
        if (null == commandProtocol) {
            LogUtils.e(BleWholeProtocol.class, "发送的数据没有协议注解，无法获取MsgId");
            return;
        }
        this.msgId = ProtocolHelper.getMessageId(commandProtocol, attType);
    }

    /**
     * Stores the protocol only, leaving the body and id untouched, unlike the two-argument form.
     */
    public void setProto(IBaseProtocol proto) {
        this.proto = proto;
    }

    public byte getMsgId() {
        return msgId;
    }

    public void setMsgId(byte msgId) {
        this.msgId = msgId;
    }

    public byte getMsgUnicode() {
        return msgUnicode;
    }

    public void setMsgUnicode(byte msgUnicode) {
        this.msgUnicode = msgUnicode;
    }

    public short getBodyLen() {
        return bodyLen;
    }

    public void setBodyLen(short bodyLen) {
        this.bodyLen = bodyLen;
    }

    public short getMsgSerialCode() {
        return msgSerialCode;
    }

    public void setMsgSerialCode(short msgSerialCode) {
        this.msgSerialCode = msgSerialCode;
    }

    @Override
    @NonNull
    public String toString() {
        String protocolClsName = null == proto ? "" : proto.getClass().getSimpleName();
        return "BleWholeProtocol：" + "\n"
                + "解析协议类 = " + protocolClsName + "\n"
                + "消息ID = " + ByteTools.hexBytes2String(new byte[]{msgId}) + "\n"
                + "消息序列号 = " + ByteTools.hexBytes2String(new byte[]{msgUnicode}) + "\n"
                + "回复内容长度 = " + ((int) bodyLen & 0xFF) + "\n"
                + "消息流水号 = " + msgSerialCode;
    }
}
