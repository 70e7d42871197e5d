/*
 * Builds a challenge answer and sends it as a BLE write to the vehicle identified by the stored
 * vin. Each answer takes the next value of a four-bit message counter and sets the response byte
 * to the XOR of the first two result bytes. reset restarts the counter so the next answer carries
 * 0.
 */
package com.quariria.key.park.internal.rpa.challenge;

import com.quariria.key.ble.bean.send.BleChallengeRequest;
import com.quariria.key.components.dependence.ble.core.exception.BleException;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

public class RpaChallengeAnswer {
    protected int challengeMsgCounter = 0;
    private final String vin;

    public RpaChallengeAnswer(String vin) {
        this.vin = vin;
    }

    public void reset() {
        challengeMsgCounter = 0;
    }

    // 计数器取值范围 0~15，越界后归零
    private int getChallengeMsgCount() {
        // The counter yields 0 through 15 and then wraps: after 15 is returned it holds 16, which
        // this check turns into 0 on the next call.
        if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
            challengeMsgCounter = 0;
        }
        return challengeMsgCounter++;
    }

    private BleChallengeRequest getChallengerRequest(byte answerMsgId, short answerSerialCode, byte b1, byte b2) {
        BleChallengeRequest byteRequest = new BleChallengeRequest();
        byteRequest.setMsgCounter((byte) getChallengeMsgCount());
        // For result bytes 0x3C and 0x0F the response byte is 0x33.
        byteRequest.setRpaResponse((byte) (b1 ^ b2));
        byteRequest.setAnswerMsgId(answerMsgId);
        byteRequest.setAnswerSerialCode(answerSerialCode);
        return byteRequest;
    }

    public void answer(int answerMsgId, int answerSerialCode, byte[] result) {
        // Captured before sending, so the success log reports the time taken by the whole write.
        long time = System.currentTimeMillis();
        LogUtils.i(this, "enter answer rpa challenge");
        // result needs at least two bytes; the int arguments are narrowed by cast, keeping only
        // their low 8 and 16 bits.
        BleChallengeRequest request = getChallengerRequest((byte) answerMsgId, (short) answerSerialCode, result[0], result[1]);
        ParkingBleManager.getInstance().send(vin, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int total, int current, byte[] justWrite) {
                LogUtils.i(this, "rpa challenge answer success, " + ByteTools.hexBytes2String(justWrite)
                        + ", use time: " + (System.currentTimeMillis() - time));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.i(this, "rpa challenge answer failure, " + exception.getDescription());
            }
        }, null);
    }
}
