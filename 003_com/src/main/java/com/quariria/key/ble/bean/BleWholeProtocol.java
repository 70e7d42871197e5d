/*
 * Wraps a protocol message in the BLE frame: a 6-byte header holding the message id (byte 0), the
 * pack byte (byte 1), the body length (bytes 2-3) and the serial code (bytes 4-5), followed by the
 * body. On receive, byte2proto reads the header, creates the requested IBaseProtocol class by
 * reflection and lets it parse the rest from offset 6. Every failure comes out as
 * BleException(302). On send, setProto(proto, level) fills messageBody and msgId, and proto2byte
 * then writes header and body into one array.
 */
package com.quariria.key.ble.bean;

import androidx.annotation.NonNull;

import com.quariria.key.ble.task.DebugInfoTask;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

public class BleWholeProtocol {

    /**
     * Message id tested by is90MsgId; the response classes in this document carry the same 0x90
     * flag in their ProtocolMessage annotation.
     */
    private static final byte ANSWER_MSG_ID = (byte) 0x90;

    private IBaseProtocol proto = null;

    /**
     * body前6个字节是head，是包头
     */
    private byte msgId = 0;
    /**
     * Defaults to the same value as NO_PACK_UNICODE, so a frame built without setMsgUnicode
     * carries NO_PACK_UNICODE in byte 1.
     */
    private byte msgUnicode = (byte) 0xa1;
    /**
     * Set from the frame on receive and by proto2byte on send, so it can differ from
     * messageBody.length when an explicit length is passed.
     */
    private short bodyLen = 0;
    private short msgSerialCode = 0;
    private byte[] messageBody = new byte[0];

    public static final byte NO_PACK_UNICODE = (byte) 0xA1;
    public static final byte PACK_START_UNICODE = (byte) 0xF0;
    public static final byte PACK_LAST_UNICODE = (byte) 0x01;

    /**
     * HEAD_LENGTH + TAIL_LENGTH is the offset handed to the inner protocol, so response parsing
     * starts at index 6.
     */
    public static final int HEAD_LENGTH = 6;
    public static final int TAIL_LENGTH = 0;

    /**
     * 获取报文体
     * @return
     */
    public byte[] getMessageBody() {
        return messageBody;
    }

    /**
     * 设置报文体
     * @param messageBody
     */
    public void setMessageBody(byte[] messageBody) {
        // Unlike setProto(proto, level), this leaves msgId and proto untouched.
        this.messageBody = ByteTools.cloneBytes(messageBody);
    }

    /**
     * 基础指令的解析，不包括注解部分的
     * @param body              待解析的全数据
     * @param className         需要将body解析到的类对象
     * @param vin               车辆的VIN码
     */
    public void byte2proto(byte[] body, Class<? extends IBaseProtocol> className, String vin) throws BleException {

        // Header fields are stored before className is checked, so they keep the received values
        // even when the call then throws. A frame too short for the header throws while it is
        // being read and ends as BleException(302) from the generic catch.
        try{
            LogUtils.v(BleWholeProtocol.class, "收到的数据包为: " + ByteTools.hexBytes2String(body)
                    + "\n接受对象类类为: " + (null == className ? "未知" : className.getSimpleName())
                    + "\nVin号为: " + DKString.captchaString(vin));

            //获取消息ID
            this.msgId = body[0];
            // 获取消息序列号 (分包使用)
            this.msgUnicode = body[1];
            // 获取body数据长度
            this.bodyLen = ByteTools.getShort(body, 2);
            //获取消息流水号(可选报文头)
            this.msgSerialCode = ByteTools.getShort(body, 4);

            if(null == className) {

                throw new BleException(302);
            }

            // newInstance needs a public no-argument constructor, which each response class here
            // declares; reflection failures end as 302 from the generic catch.
            this.proto = className.newInstance();

            /**
             * bodyBegin是6,表示body是从第6个位开始那个数据(在这里,前6个数据是head)
             **/
            this.proto.byte2proto(body, BleWholeProtocol.HEAD_LENGTH + BleWholeProtocol.TAIL_LENGTH, vin);

        }catch (BleException be) {
            // Any BleException, including the 301 that BleBaseResponse throws for a non-zero
            // errCode, is rethrown as 302 with its detail and description kept, so callers see one
            // code and read the cause from the detail.
            LogUtils.e(this, "byte2proto发生了异常: " + be);
            BleException bleE = new BleException(302);
            bleE.setDetail(be.getDetail());
            bleE.setDescription(be.getDescription());
            throw bleE;
        }catch (Exception e) {
            LogUtils.e(this, "byte2proto发生了异常: " + e.getMessage());
            throw new BleException(302);
        }

    }


    /**
     * 基础指令的组装，不包括注解部分的
     * @param serialCode  用来作为上下文关联的流水号
     * @return byte[]
     */
    public byte[] proto2byte(short serialCode) {
        // -1 means the length field is taken from messageBody.
        return proto2byte(serialCode, (short) -1);
    }

    /**
     * A non-negative bodyLen only changes the value written into bytes 2-3; the array is still
     * sized HEAD_LENGTH + messageBody.length. Example: a 10-byte body with serialCode 7 and
     * bodyLen -1 gives 16 bytes, with length 10, serial 7 in bytes 4-5 and the body from index 6.
     * Both values are also stored in this object's fields.
     */
    public byte[] proto2byte(short serialCode, short bodyLen) {

        //设置body数据长度
        if(bodyLen < 0) {
            this.bodyLen = (short) messageBody.length;
        } else {
            this.bodyLen = bodyLen;
        }
        // 消息流水号
        this.msgSerialCode = serialCode;

        byte[] sendData = new byte[HEAD_LENGTH + messageBody.length];

        sendData[0] = msgId;
        sendData[1] = msgUnicode;
        ByteTools.putShort(sendData, this.bodyLen, 2);
        ByteTools.putShort(sendData, msgSerialCode, 4);

        System.arraycopy(messageBody, 0, sendData, HEAD_LENGTH, messageBody.length);

        return sendData;
    }

    /**
     * True when the stored msgId is 0x90, whether it came from a parsed frame, from setMsgId or
     * from setProto.
     */
    public boolean is90MsgId(){
        if(getMsgId() == ANSWER_MSG_ID){
            return true;
        }
        return false;
    }


    public IBaseProtocol getProto() {
        return proto;
    }

    /**
     * Call before proto2byte: it fills messageBody from proto.proto2byte() and msgId from the
     * ProtocolMessage annotation via DebugInfoTask.lookupValue for the given level. A null proto
     * returns early with messageBody and msgId unchanged. A class without the annotation gets its
     * body set but keeps the old msgId.
     */
    public void setProto(IBaseProtocol proto, int level) {
        //当前的指令对象
        this.proto = proto;

        if(null == proto) {
            LogUtils.e(BleWholeProtocol.class, "发送的数据没有协议");
            return;
        }

        //把指令对象组装后的内容填充到messageBody里面
        this.messageBody = proto.proto2byte();
        if(null == this.messageBody) {
            this.messageBody = new byte[0];
        }

        //获取指令对象的注解内容
        ProtocolMessage an = proto.getClass().getAnnotation(ProtocolMessage.class);

        if(null == an) {
            LogUtils.e(BleWholeProtocol.class, "发送的数据没有协议注解，无法获取MsgId");
            return;
        }

        //设定MessageId
        this.msgId = DebugInfoTask.lookupValue(an, level);

    }


    /**
     * Only stores the object; messageBody and msgId are not refreshed, so a later proto2byte sends
     * whatever they already hold.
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

    @NonNull
    @Override
    public String toString() {
        String prtoStr = (proto == null ? "" : proto.getClass().getSimpleName());
        return "BleWholeProtocol：" + "\n" +
                "解析协议类 = " + prtoStr + "\n" +
                "消息ID = " + ByteTools.hexBytes2String(new byte[]{msgId}) + "\n" +
                "消息序列号 = " + ByteTools.hexBytes2String(new byte[]{msgUnicode}) + "\n" +
                "回复内容长度 = " + (bodyLen & 0xFF) + "\n" +
                "消息流水号 = " + msgSerialCode;
    }
}
