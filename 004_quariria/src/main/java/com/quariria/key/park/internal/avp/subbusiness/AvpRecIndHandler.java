/*
 * Maps AVP_RecInd from each vehicle status to an interruption code and reports changes through
 * Callback. A new indication, or a switch from one mapped code to another, calls onRecIndResult.
 * When the indication clears after one was reported, onIndResume is called once. lastCode holds
 * the last reported interruption, and reset clears it.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class AvpRecIndHandler {

    private int lastCode = -1;

    public void reset() {
        lastCode = -1;
    }


    /**
     * @param vehicleStatus 车辆状态
     * @param callback      中断回调
     */
    public void processRecInd(AvpVehicleStatus vehicleStatus, Callback callback) {

        int code = -1;
        if (vehicleStatus.AVP_RecInd == 1) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_CONTINUE_PRESS;
        }
        if (vehicleStatus.AVP_RecInd == 2) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK;
        }
        if (vehicleStatus.AVP_RecInd == 3) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_CLOSE_DOOR;
        }
        if (vehicleStatus.AVP_RecInd == 4) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_MOVE_OBSTACLE;
        }
        // RecInd 2 and 5 both map to AVP_INTERRUPT_RSSI_WEAK, so a change between them is not
        // reported again.
        if (vehicleStatus.AVP_RecInd == 5) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_RSSI_WEAK;
        }
        if (vehicleStatus.AVP_RecInd == 6) {
            code = QuaririaAvpErrorCode.AVP_INTERRUPT_FASTEN_THE_SEAT_BELT;
        }
        //连续中断
        if (code != -1 && lastCode != -1 && code != lastCode) {
            lastCode = code;
            callback.onRecIndResult(new AvpResponse(code));
        } else if (code != -1 && code != lastCode) {
            lastCode = code;
            callback.onRecIndResult(new AvpResponse(code));
        }

        if (code == -1 && lastCode != -1) {
            lastCode = -1;
            callback.onIndResume();
        }
    }

    public interface Callback {
        /**
         * 执行中断回调。
         *
         * @param response 异常码，原因
         */
        void onRecIndResult(AvpResponse response);

        /**
         * 中断解除。
         */
        void onIndResume();

    }
}
