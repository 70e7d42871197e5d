/*
 * Answers a vehicle challenge over BLE. answer takes the first two challenge bytes,
 * getChallengerRequest XORs them into the response byte and adds a rolling counter plus the echoed
 * message id and serial code, and the request is sent for this instance's VIN with the outcome
 * only logged. The counter is per-instance state that cycles through 0 to 15, and reset starts it
 * again at 0.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.ble.bean.send.BleAvpChallengeRequest;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

/**
 * 自动泊车 challenge 应答处理类
 *
 */

public class AvpChallengeAnswer {

    private final String vin;

    public AvpChallengeAnswer(String vin){
        this.vin = vin;
    }


    public void reset() {
        challengeMsgCounter = 0;
    }

    protected int challengeMsgCounter = 0;

    /**
     * 获取自动泊车 challenge msg count
     */
    private int getChallengeMsgCount(){

        // The wrap is checked before reading, so the sequence runs 0, 1, … 15, 0; after 15 is
        // returned the field holds 16 and the next call resets it to 0.
        if(challengeMsgCounter > 15 || challengeMsgCounter < 0){
            challengeMsgCounter = 0;
        }

        int result = challengeMsgCounter;

        challengeMsgCounter++;

        return result;

    }

    /**
     * 获取自动泊车 challenge 应答 request
     */
    private BleAvpChallengeRequest getChallengerRequest(byte answerMsgId, short answerSerialCode, byte challenge1, byte challenge2) {

        BleAvpChallengeRequest request = new BleAvpChallengeRequest();

        final byte msgCounter = (byte) getChallengeMsgCount();
        request.setMsgCounter(msgCounter);

        // Example: challenge bytes 0x3C and 0x0F give a response byte of 0x33.
        byte aluData = (byte) (challenge1 ^ challenge2);
        request.setRpaResponse(aluData);

        request.setAnswerMsgId(answerMsgId);
        request.setAnswerSerialCode(answerSerialCode);

        return request;
    }

    /**
     * 应答 challenge
     */
    public void answer(final int msgId, final int serialCode, final byte[] value) {
        // 取前两个字节作为 challenge1 和 challenge2
        LogUtils.i(this, "enter answer avp challenge");
        // value must hold at least two bytes or an ArrayIndexOutOfBoundsException is thrown; any
        // bytes after the second are ignored.
        byte challenge1 = value[0];
        byte challenge2 = value[1];

        // The casts keep only the low 8 bits of msgId and the low 16 bits of serialCode; for
        // example, msgId 0x1A5 is sent as 0xA5.
        BleAvpChallengeRequest request = getChallengerRequest((byte) msgId, (short) serialCode, challenge1, challenge2);

        ParkingBleManager.getInstance().send(vin, request, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.i(this, "avp challenge answer success, " + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(this, "avp challenge answer failure, " + exception.getDescription());
            }

        }, null);
    }

}
