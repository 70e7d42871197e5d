/*
 * Builds the unencrypted 9-byte reply that answers a vehicle's random-number check. Callers fill
 * the fields through Builder, and proto2byte lays them out between fixed parameter and ID bytes.
 * Unlike most requests here, the packet is not passed through DKTAHelper. The resend manager is
 * created lazily and permits no resends.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.VerifyRandomResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.tools.ByteTools;

/*
  车端随机数校验应答请求
 * <p>
 * 请求协议格式如下：
 * <li>Byte0~Byte1 Uint16 Answered Message Serial Code
 * <li>Byte2 Uint8 Answered Message Type Value
 * <li>Byte3~Byte5 Data design3 0xFB 0x00 0x00
 * <li>Byte6 Uint8 Application Message Set ID 0x02
 * <li>Byte7 Uint8 Application Message ID 0x01
 * <li>Byte8 Uint8 Result
 */
@CommandProtocol(gattProtocolArray = @GattProtocol(messageId = 2), responseClass = VerifyRandomResponse.class)
public class AnswerVehicleRandomRequest implements IBaseProtocol, IResendProtocol {

    /**
     * Serial code of the vehicle message being answered; it fills the first two bytes of the
     * packet.
     */
    private short answerSerialCode;
    /**
     * Only the low 8 bits reach the packet, because proto2byte casts the value to byte. For
     * example, 0x102 is sent as 0x02.
     */
    private int answerMsgId;
    private byte result;

    /**
     * Instances come only from Builder.build(), which copies all three fields through the private
     * setters.
     */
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
    public void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException {
        //发送方不需要处理解析
    }

    @Override
    public byte[] proto2byte() {
        // The nine bytes are a 2-byte serial, a 1-byte answered message type, 3 fixed parameter
        // bytes, set ID 0x02, message ID 0x01 and the result.
        byte[] pack = new byte[9]; //设置数据长度
        int pos = 0;

        ByteTools.putShort(pack, answerSerialCode, pos);
        pos += 2;
        pack[pos] = (byte) answerMsgId;
        pos += 1;

        // Fixed parameter bytes 3 to 5; they do not depend on any field.
        byte[] par = new byte[]{(byte) 0xFB, 0x00, 0x00};
        System.arraycopy(par, 0, pack, pos, par.length);
        pos += par.length;

        pack[pos] = 0x02;
        pos += 1;
        pack[pos] = 0x01;
        pos += 1;

        pack[pos] = result;

        return pack;
    }

    /**
     * Fields that are never set stay at zero. A bare build() yields a packet whose serial, type
     * and result bytes are 0, while bytes 3 to 7 keep their fixed values.
     */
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

        public AnswerVehicleRandomRequest build() {
            AnswerVehicleRandomRequest commandRequest = new AnswerVehicleRandomRequest();
            commandRequest.setAnswerSerialCode(answerSerialCode);
            commandRequest.setAnswerMsgId(answerMsgId);
            commandRequest.setResult(result);
            return commandRequest;
        }
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {

                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };
        }
        // These settings are applied on every call, not only when the manager is first created. So
        // the returned manager always has no resends and a 5000 ms split time.
        resendManager.setMaxResendCount(0);
        resendManager.setSpiltTime(5000L);
        return resendManager;
    }
}
