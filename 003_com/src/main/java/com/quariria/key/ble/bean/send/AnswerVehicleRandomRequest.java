/*
 * Builds the phone's answer to a random number sent by the vehicle, as a fixed nine-byte plaintext
 * frame. Callers set the serial code, message ID and result on the Builder. build() copies them
 * into a new instance through private setters, so the values cannot change afterwards. proto2byte
 * lays the fields out, and byte2proto is empty, so nothing is parsed into this type. The resend
 * manager it hands out does no resends and uses a five-second interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.tools.ByteTools;

/**
 * 应答车辆随机数的请求
 *
 */

@ProtocolMessage(
    params = {@ProtocolParam(flags = 2)},
    protocol = VerifyRandomResponse.class
)
public class AnswerVehicleRandomRequest  implements IBaseProtocol, IResendProtocol {

    private short answerSerialCode;
    private int answerMsgId;
    private byte result;

    private AnswerVehicleRandomRequest() {
    }

    private void setAnswerMsgId(int answerMsgId) {
        this.answerMsgId = answerMsgId;
    }

    private void setAnswerSerialCode(short answerSerialCode) {
        this.answerSerialCode = answerSerialCode;
    }

    private void setResult(byte result) {
        this.result = result;
    }

    @Override
    public void byte2proto(byte[] data, int index, String deviceit) throws BleException {}

    @Override
    public byte[] proto2byte() {
        // Layout: bytes 0–1 hold the answered serial code and byte 2 the answered message ID.
        // Bytes 3–5 are fixed reserved values, byte 6 is item ID 2 and byte 7 is item length 1.
        // Byte 8 is the result, so the length byte counts only that single result byte.
        byte[] result = new byte[9];
        ByteTools.putShort(result, answerSerialCode, 0);//应答流水号
        // Only the low eight bits of the int ID are kept; for example, 0x1A3 becomes 0xA3.
        result[2] = (byte) answerMsgId;//应答指令Id
        byte[] reserve = new byte[]{(byte) 0xFB, 0x00, 0x00};
        System.arraycopy(reserve, 0, result, 3, 3);//预留位
        result[6] = 2;//数据项ID
        result[7] = 1;//数据项长度
        result[8] = this.result;//应答结果
        return result;
    }

    @Override
    public BleResendManager getResendManager() {
        if (resendManager  == null ){
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol recv) {

                }
            };
        }
        // These settings are reapplied on every call, so the manager always reports zero resends
        // and a 5000 ms interval, even if a caller changed it in between.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5*1000);
        return resendManager;
    }

    private BleResendManager resendManager = null;

    public static class Builder {

        private short answerSerialCode;
        private int answerMsgId;
        private byte result;

        public Builder setAnswerSerialCode(short answerSerialCode) {
            this.answerSerialCode = answerSerialCode;
            return this;
        }

        public Builder setAnswerMsgId(int answerMsgId) {
            this.answerMsgId = answerMsgId;
            return this;
        }

        public Builder setResult(byte result) {
            this.result = result;
            return this;
        }

        /**
         * Each build returns a fresh instance, so one Builder can produce several answers with
         * different results.
         */
        public AnswerVehicleRandomRequest build(){
            AnswerVehicleRandomRequest request = new AnswerVehicleRandomRequest();
            request.setAnswerSerialCode(answerSerialCode);
            request.setAnswerMsgId(answerMsgId);
            request.setResult(result);
            return request;
        }

    }
}
