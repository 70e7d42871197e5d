/*
 * Builds a BleChallengeRequest that answers a challenge for one vehicle and sends it through the
 * shared ParkingBleManager. answer folds the first two bytes of its input into a single response
 * byte and stamps a rolling message counter on the request. The write outcome is only logged
 * through the callback. The counter is per instance, and reset starts the numbering again.
 */
package com.quariria.key.park.internal.rpa.challenge;

import com.quariria.key.ble.bean.send.BleChallengeRequest;
import com.quariria.key.components.dependence.ble.lib.callback.WriteCallback;
import com.quariria.key.components.dependence.ble.lib.exception.BleError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

public class RpaChallengeAnswer {
    /**
     * Next counter value to stamp; getChallengeMsgCount hands out 0 through 15 and then wraps.
     */
    protected int challengeMsgCounter = 0 ;
    private final String vin;

    public RpaChallengeAnswer(String vin){
        this.vin = vin;
    }

    public void reset(){
        challengeMsgCounter = 0 ;
    }

    /**
     * Returns the current value and then increments it; a value above 15 or below 0 is set back to
     * 0 first, so the sequence runs 14, 15, 0, 1.
     */
    private int getChallengeMsgCount() {
        if (challengeMsgCounter > 15 || challengeMsgCounter < 0) {
            challengeMsgCounter = 0;
        }
        int tmp = challengeMsgCounter;
        challengeMsgCounter++;
        return tmp;
    }

    private BleChallengeRequest getChallengerRequest(byte msgId ,short serialCode, byte b1 , byte b2 ) {
        BleChallengeRequest request = new BleChallengeRequest();
        request.setMsgCounter((byte) getChallengeMsgCount());
        // The response byte is the XOR of the two input bytes, e.g. 0x5A ^ 0x0F = 0x55.
        byte b = (byte)(b1 ^ b2);
        request.setRpaResponse(b);
        request.setAnswerMsgId(msgId);
        request.setAnswerSerialCode(serialCode);
        return request;
    }

    /**
     * b must hold at least two bytes or indexing throws; msgId is narrowed to a byte and
     * serialCode to a short, so higher bits are dropped, e.g. msgId 0x1234 becomes 0x34.
     */
    public void answer(int msgId, int serialCode, byte[] b) {
        LogUtils.i(this, "enter answer rpa challenge");
        BleChallengeRequest request = getChallengerRequest((byte) msgId ,(short) serialCode ,b[0] , b[1]);
        ParkingBleManager.getInstance().send(vin, request, new WriteCallback() {
            @Override
            public void onWriteSuccess(int msgId, int msgIdCounter, byte[] b) {
                LogUtils.i(this, "rpa challenge answer success, " + ByteTools.hexBytes2String(b));
            }

            @Override
            public void onWriteFailure(BleError error) {
                LogUtils.i(this, "rpa challenge answer failure, " + error.getErrorMessage());
            }
        }, null);

    }
}
