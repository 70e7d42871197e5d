/*
 * Base of the response decoders. byte2proto reads the six-byte header: answer serial, answer id,
 * stage, result byte and client error byte. It throws if the client error is set and otherwise
 * records the result byte in the static lastRes. Subclasses call it first, then skip BODY_HEAD_LEN
 * bytes themselves to reach their payload. proto2byte yields an empty array.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.ClientAnswerCode;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;

public abstract class BleBaseResponse implements IBaseProtocol {
    public static byte DEFAULT_RES = 0;
    /**
     * Static and shared by every instance, so it holds the res byte of whichever response last
     * parsed without a client error.
     */
    public static byte lastRes = DEFAULT_RES;
    short answerSerialCode = 0;    /** 应答序列号 */
    byte answerId = 0;        /** 应答messageid */
    byte stage = 0;        /** 消息发送阶段 */
    protected byte res = 0;        /** 消息回传结果 */
    private byte errCode = 0;    /** 客户端异常 */

    /**
     * Size of the header read by byte2proto: 2 + 1 + 1 + 1 + 1 = 6 bytes.
     */
    public static final int BODY_HEAD_LEN = 6;
    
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
     * Returns 0, the same byte as VehicleCommandResult.SUCCESS, unless a subclass overrides it.
     */
    public byte getResult() {
        return 0;
    }

    /**
     * Logs and always throws BleException 302, so code after a call never runs.
     */
    void onProtocolParseError(String message) throws BleException {
        LogUtils.e(this, "出现报文解析错误：" + message);
        throw new BleException(302);
    }


    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        LogUtils.d(this, ByteTools.hexBytes2String(protoData));
        // protoIndex is a local copy, so these increments never reach the caller's index, and
        // subclasses must add BODY_HEAD_LEN themselves; the array needs six bytes from protoIndex
        // onward.
        setAnswerSerialCode(ByteTools.getShort(protoData, protoIndex));
        protoIndex += 2;
        setAnswerId(protoData[protoIndex]);
        protoIndex += 1;
        setStage(protoData[protoIndex]);
        protoIndex += 1;
        setRes(protoData[protoIndex]);

        protoIndex += 1;
        setErrCode(protoData[protoIndex]);


        // A nonzero client error stops parsing with BleException 301, carrying the code and its
        // description; lastRes is then left unchanged.
        if(getErrCode()!=0){
            LogUtils.e(BleBaseResponse.class, "GATT解析发生异常:"+ClientAnswerCode.getExceptionDescription(getErrCode()));
            BleException  exception = new BleException(301);
            exception.setDetail(getErrCode());
            exception.setDescription(ClientAnswerCode.getExceptionDescription(getErrCode()));
            throw exception;
        }

        lastRes = getRes();
    }

    @Override
    public byte[] proto2byte() {
        byte[] ret = new byte[0];
        return ret;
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
