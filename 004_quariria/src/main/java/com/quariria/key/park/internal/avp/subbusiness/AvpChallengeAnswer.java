/*
 * Answers a vehicle challenge over BLE for the vehicle identified by vin. answer takes the message
 * id, serial number and raw message data and builds a challenge request. The request's rpa byte is
 * the XOR of the first two data bytes, and its message counter comes from a rolling 0 to 15
 * sequence. The request goes to the shared ParkingBleManager, and the write outcome is only
 * logged. The counter is instance state that carries over between answers until reset sets it back
 * to 0.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.ble.bean.send.BleAvpChallengeRequest;
import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

public class AvpChallengeAnswer {
    private final String vin;

    public AvpChallengeAnswer(String vin) {
        this.vin = vin;
    }

    public void reset() {
        // After this, the next request carries counter 0.
        challengeMsgCounter = 0;
    }

    /**
     * Holds the next counter to hand out; getChallengeMsgCount wraps any value outside 0 to 15,
     * including negatives set from outside, back to 0.
     */
    protected int challengeMsgCounter = 0;

    /**
     * 返回停车消息序列。
     *
     * @return 0~15
     */
    private int getChallengeMsgCount() {
        // 超出 0~15 时从 0 重新计数
        if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
            challengeMsgCounter = 0;
        }
        int msgCounter = challengeMsgCounter;
        // Post-increment returns the value before the step, so after 15 the field holds 16 and the
        // next call wraps to 0; the sequence runs 14, 15, 0, 1.
        challengeMsgCounter++;

        return msgCounter;
    }

    /**
     * 获取挑战请求。
     *
     * @param answerMsgId      挑战消息id.
     * @param answerSerialCode 挑战流水号
     * @param vehicleRpa0      车端返回数据的第一个字节
     * @param vehicleRpa1      车端返回数据的第二个字节
     * @return 挑战请求
     */
    private BleAvpChallengeRequest getChallengerRequest(byte answerMsgId,
                                                        short answerSerialCode,
                                                        byte vehicleRpa0,
                                                        byte vehicleRpa1) {
        BleAvpChallengeRequest challengerRequest = new BleAvpChallengeRequest();
        challengerRequest.setMsgCounter((byte) getChallengeMsgCount());
        // rpa计算
        byte rpaResponse = (byte) (vehicleRpa0 ^ vehicleRpa1);
        challengerRequest.setRpaResponse(rpaResponse);
        challengerRequest.setAnswerMsgId(answerMsgId);
        challengerRequest.setAnswerSerialCode(answerSerialCode);

        return challengerRequest;
    }

    /**
     * 发送挑战应答.
     *
     * @param msgId     消息id
     * @param serialNumber 消息流水号
     * @param msgData   apa原始消息数据
     */
    public void answer(int msgId, int serialNumber, byte[] msgData) {
        final long startTime = System.currentTimeMillis();
        LogUtils.i(this, "enter answer avp challenge");

        // msgData needs at least two bytes, otherwise indexing throws before anything is sent.
        // msgId and serialNumber are narrowed by the casts, so only their low 8 and 16 bits are
        // carried.
        BleAvpChallengeRequest request = getChallengerRequest((byte) msgId, (short) serialNumber,
                msgData[0], msgData[1]);

        // answer reports no outcome to its caller; success is logged with the time elapsed since
        // startTime, and failure is logged with the exception description.
        ParkingBleManager.getInstance().send(vin, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

                LogUtils.i(this, "avp challenge answer success, "
                        + ByteTools.hexBytes2String(justWrite) + ", use time: "
                        + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(this, "avp challenge answer failure, " + exception.getDescription());
            }
        }, null);
    }
}
