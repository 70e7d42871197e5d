/*
 * Base for reply messages. It reads the 6-byte response header that follows the frame header
 * (serial code, request id, stage, status, error code) and rejects replies with a non-zero error
 * code. It records the last status in a static field shared by all instances. Subclasses call
 * super.byte2proto first and then read their payload after these 6 bytes.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.ClientAnswerCode;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

/**
 * 回复报文的基础协议类
 */

public abstract class BleBaseResponse implements IBaseProtocol {

    /**
     * Matches the 2+1+1+1+1 bytes read by byte2proto; the subclasses use
     * BleWholeProtocol.HEAD_LENGTH, which has the same value, for this offset.
     */
    public static final int BODY_HEAD_LEN = 6;  //不包括报文头应该都是6个字节的offset(用于body的)

    public static byte DEFAULT_RES = (byte)0x00;
    /**
     * Static and shared across every response instance; each byte2proto that passes the error
     * check overwrites it, so it holds the status of the most recently accepted reply of any type.
     */
    public static byte lastRes = DEFAULT_RES;


    /**
     * 消息流水号
     */
    short answerSerialCode = 0;

    /**
     * 对应的request消息id
     */
    byte answerId = 0;

    /**
     * 阶段描述： 描述本消息所属阶段
     */
    byte stage = 0;

    /**
     * 响应状态
     */
    protected byte res = 0;


    /**
     * 主业务错误码
     */
    private byte errCode = 0;

    public BleBaseResponse() {
    }

    public short getAnswerSerialCode() {
        return answerSerialCode;
    }

    public void setAnswerSerialCode(short answerSerialCode) {
        this.answerSerialCode = answerSerialCode;
    }

    public byte getAnswerId() {
        return answerId;
    }

    public void setAnswerId(byte answerId) {
        this.answerId = answerId;
    }

    public byte getStage() {
        return stage;
    }

    public void setStage(byte stage) {
        this.stage = stage;
    }

    public byte getRes() {
        return res;
    }

    public void setRes(byte res) {
        this.res = res;
    }

    public byte getErrCode() {
        return errCode;
    }

    public void setErrCode(byte errCode) {
        this.errCode = errCode;
    }

    /**
     * Subclasses that decode a result byte override this; the base returns 0.
     */
    public byte getResult() {
        return 0;
    }

    /**
     * Always throws BleException(302) after logging; package-private so subclasses in this package
     * can call it.
     */
    void onProtocolParseError(String msg) throws BleException {
        LogUtils.e(this, "出现报文解析错误："+msg);
        throw new BleException(302);
    }

    /**
     * 基础的解析方法
     *
     * @param body 待解析的源数据
     * @param bodyBegin body的开始位置
     * @param vin 车辆的VIN码
     */
    @Override
    public void byte2proto(byte[] body, int bodyBegin, String vin) throws BleException {
        // bodyBegin must point at the response header; BleWholeProtocol passes 6. Example: with
        // bodyBegin 6, bytes 6-7 are the serial code, 8 the request id, 9 the stage, 10 the status
        // and 11 the error code.
        LogUtils.d(this, ByteTools.hexBytes2String(body));

        /*2个字节对应的answerSerialCode*/
        setAnswerSerialCode(ByteTools.getShort(body, bodyBegin));
        bodyBegin += 2;

        /*1个字节对应的answerId*/
        setAnswerId(body[bodyBegin]);
        bodyBegin += 1;

        /*1个字节对应的stage*/
        setStage(body[bodyBegin]);
        bodyBegin += 1;

        /*1个字节对应的res*/
        setRes(body[bodyBegin]);
        bodyBegin += 1;

        /*1个字节对应的errCode*/
        setErrCode(body[bodyBegin]);

        // 需要检查errCode 如果是不为0，则表示，触发了异常
        if(this.getErrCode() != 0) {
            // A non-zero error code throws 301 with the code as detail, so lastRes is not updated
            // and the subclass payload is never parsed; BleWholeProtocol rethrows it as 302 with
            // detail and description kept.
            LogUtils.e(BleBaseResponse.class, "GATT解析发生异常:" + ClientAnswerCode.getExceptionDescription(this.getErrCode()));
            BleException e = new BleException(301);
            e.setDetail(this.getErrCode());
            e.setDescription(ClientAnswerCode.getExceptionDescription(this.getErrCode()));
            throw e;
        }

        /**
         * 每次都会设置 lastRes
         */
        lastRes = getRes();
    }

    /**
     * Replies are only decoded, never built, so this returns an empty array.
     */
    @Override
    public byte[] proto2byte() {
        // protocol to byte
        return new byte[0];
    }

    @NonNull
    @Override
    public String toString() {
        return "BleBaseResponse{" +
                "answerSerialCode=" + answerSerialCode +
                ", answerId=" + answerId +
                ", stage=" + stage +
                ", res=" + res +
                ", errCode=" + errCode +
                '}';
    }
}
