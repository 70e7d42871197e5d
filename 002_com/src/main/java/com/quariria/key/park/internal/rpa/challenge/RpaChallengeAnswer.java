/*
 * Answers a vehicle challenge by XOR-ing the first two challenge bytes. The result is packed with
 * the echoed message id, the serial code and a rolling 0–15 counter into a BleChallengeRequest,
 * which is sent through the ParkingBleManager singleton for this VIN. The counter is kept in the
 * instance across answers until reset() sets it back to 0.
 */
package com.quariria.key.park.internal.rpa.challenge;

import com.quariria.key.ble.bean.send.BleChallengeRequest;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

public class RpaChallengeAnswer {
    private final String vin;

    public RpaChallengeAnswer(String vin) {
        this.vin = vin;
    }

    public void reset(){
        challengeMsgCounter = 0;
    }

    protected int challengeMsgCounter      = 0;
    // 获取挑战回复消息序列码1个自增
    private int getChallengeMsgCount() {
        // The range check runs before the value is used, so the sequence is 0, 1, …, 15. The
        // counter then reaches 16, and the next call restarts at 0.
        if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
            challengeMsgCounter = 0;
        }

        int result = challengeMsgCounter;
        challengeMsgCounter++;

        return result;
    }


    private BleChallengeRequest getChallengerRequest(byte answerMsgId, short answerSerialCode, byte challenge1, byte challenge2) {
        BleChallengeRequest request = new BleChallengeRequest();
        request.setMsgCounter((byte) getChallengeMsgCount());
        // Example: challenge bytes 0x5A and 0x0F give a response of 0x55.
        request.setRpaResponse((byte) ((challenge1 ^ challenge2)));
        request.setAnswerMsgId(answerMsgId);
        request.setAnswerSerialCode(answerSerialCode);

        return request;
    }

    /**
     * value needs at least two bytes. msgId is cut to its low 8 bits and serialCode to its low 16
     * bits, and write results are only logged.
     */
    public void answer(final int msgId, final int serialCode, byte[] value) {
        LogUtils.i(this, "enter answer rpa challenge");
        byte challenge1 = value[0];
        byte challenge2 = value[1];
        // 构造请求
        BleChallengeRequest request = getChallengerRequest((byte) msgId, (short) serialCode, challenge1, challenge2);
        // 写入
        ParkingBleManager.getInstance().send(vin, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.i(this, "rpa challenge answer success, " + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(this, "rpa challenge answer failure, " + exception.getDescription());
            }
        }, null);
    }
}
