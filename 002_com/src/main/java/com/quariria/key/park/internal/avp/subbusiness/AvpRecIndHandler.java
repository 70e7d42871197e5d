/*
 * Turns the interruption indicator in each vehicle status into prompt codes. A newly seen prompt
 * goes to onRecIndResult once, and when the indicator drops to a value with no prompt after one
 * was shown, onIndResume is called once. lastCode holds the last prompt between calls, and reset
 * clears it.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

/**
 * 自动泊车过程中中断提示回调
 */

public class AvpRecIndHandler {

    public interface Callback {

        // 自动泊车中断提示回调
        void onRecIndResult(AvpResponse response);
        void onIndResume();
    }

    private int lastCode = -1; // 自动泊车最后状态

    public void reset() {
        lastCode = -1;
    }

    public void processRecInd(AvpVehicleStatus status, Callback callback) {
        int currentCode = -1;

        if (status.AVP_RecInd == 1) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_CONTINUE_PRESS; // 请持续按压
        }
        if (status.AVP_RecInd == 2) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK; // 手机钥匙信号弱，请走近车俩
        }
        if (status.AVP_RecInd == 3) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_CLOSE_DOOR; // 请关闭车门
        }
        if (status.AVP_RecInd == 4) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_MOVE_OBSTACLE; // 请移开车俩前方的障碍物
        }
        // Values 2 and 5 share one code, so a change from 2 to 5 is not reported again.
        if (status.AVP_RecInd == 5) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK; // 手机钥匙信号弱
        }
        if (status.AVP_RecInd == 6) {
            currentCode = QuaririaAvpErrorCode.AVP_INTERRUPT_FASTEN_THE_SEAT_BELT; // 请系好安全带
        }

        // A switch from one prompt to another, for example indicator 1 then 3, reports the door
        // prompt directly with no resume in between.
        if (currentCode != -1 && lastCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            callback.onRecIndResult(new AvpResponse(currentCode));
            return;
        }

        if (currentCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            callback.onRecIndResult(new AvpResponse(currentCode));
            return;
        }

        // Resume fires only on the step from a prompt to no prompt; an indicator of 0 or any
        // unlisted value counts as no prompt.
        if(currentCode == -1 && lastCode != -1){
            lastCode = -1;
            callback.onIndResume();
        }
    }
}
