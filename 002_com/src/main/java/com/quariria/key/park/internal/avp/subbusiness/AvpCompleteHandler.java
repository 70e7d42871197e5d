/*
 * Follows vehicle status through the end of automatic parking, given the internal state that the
 * caller keeps. In the active state, a completed vehicle state with driver request 17 fires
 * onActiveToComplete once until reset. In the complete state, a standby vehicle state fires
 * onCompleteToStandby on every report. In complete-to-standby with driver request 15, or in either
 * complete state with power status 0, onParkingEnd receives a response that lists what is still
 * open or unlocked.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.state.AvpInternalState;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.park.internal.avp.subbusiness.constant.AvpStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动泊车完成事件处理
 *
 */

public class AvpCompleteHandler {
    public interface Callback {

        void onParkingEnd(AvpResponse response);
        void onActiveToComplete();
        void onCompleteToStandby();
    }

    /**
     * Only ever set to OK here, so after the first active-to-complete report, later ones are
     * dropped until reset.
     */
    private int lastCompleteCode = -1; // 最后一次完成状态码

    public void reset() {
        lastCompleteCode = -1;
    }


    public void processComplete(int avpStatus, AvpVehicleStatus status, Callback callback) {
        // 如果是 active 状态收到车端 complete 状态
        if (avpStatus == AvpInternalState.AVP_STATE_ACTIVE && status.Avp_St == AvpStatus.COMPLETED) {
            LogUtils.i(this, "车端状态从active跳转到complete");
            if (status.AVP_DrvReq == 17) {
                int currentCode = QuaririaAvpErrorCode.OK;
                if (currentCode != lastCompleteCode) {
                    lastCompleteCode = currentCode;
                    callback.onActiveToComplete();
                }
            }
        }

        // 如果是 complete 状态收到车端 stand by 状态
        if (avpStatus == AvpInternalState.AVP_STATE_COMPLETE && status.Avp_St == AvpStatus.STANDBY) {
            // There is no repeat check, so each standby report calls this again while the caller
            // still passes the complete state.
            callback.onCompleteToStandby();
        }

        // 结束
        if (avpStatus == AvpInternalState.AVP_STATE_COMPLETE_TO_STANDBY && status.AVP_DrvReq == 15) {
            callback.onParkingEnd(getCompleteResponse(status));
            // Returning here stops the power-off check below from calling onParkingEnd a second
            // time for the same status when power is also 0.
            return;
        }
        //车端异常回调
        if ((avpStatus == AvpInternalState.AVP_STATE_COMPLETE || avpStatus == AvpInternalState.AVP_STATE_COMPLETE_TO_STANDBY) && status.powerStatus == 0/*powerOff*/ ) {
            LogUtils.i(this, "not receive communication complete signal, now power status is off state");
            callback.onParkingEnd(getCompleteResponse(status));
        }
    }

    /**
     * get car state warnings after parking finished
     *
     * @param status car state
     */
    private AvpResponse getCompleteResponse(AvpVehicleStatus status) {
        boolean powerOpen = (status.powerStatus != 0);
        boolean doorOpen = (status.rrDoorStatus != 0 || status.rlDoorStatus != 0 || status.passengerDoorStatus != 0 || status.driverDoorStatus != 0);
        boolean bonnetOpen = (status.bonnetStatus != 0);
        boolean trunkOpen = (status.trunkStatus != 0);
        boolean sunroofOpen = (status.sunRoofStatus != 0);
        // For windows and locks, 1 is the only value that raises no warning, while the other
        // checks warn on any value except 0.
        boolean windowOpen = (status.rrWindowStatus != 1 || status.rlWindowStatus != 1 || status.flWindowStatus != 1 || status.frWindowStatus != 1);
        boolean doorUnLock = (status.passengerLockStatus != 1 || status.driverDoorLockStatus != 1);

        AvpResponse response = new AvpResponse();
        // Warning ids are added in fixed order from 1 to 7; for example, an open trunk with power
        // on gives [4, 7].
        List<Integer> warningLists = new ArrayList<>(5);
        if (doorOpen) {
            warningLists.add(1);
        }
        if (doorUnLock) {
            warningLists.add(2);
        }

        if (bonnetOpen) {
            warningLists.add(3);
        }

        if (trunkOpen) {
            warningLists.add(4);
        }

        if (windowOpen) {
            warningLists.add(5);
        }

        if (sunroofOpen) {
            warningLists.add(6);
        }

        if (powerOpen) {
            warningLists.add(7);
        }
        // An empty list gives OK and any entry gives the warning code; the list is attached in
        // both cases.
        response.setCode(warningLists.size() == 0 ? QuaririaAvpErrorCode.OK : QuaririaAvpErrorCode.AVP_COMPLETE_NEED_WARNING);
        response.setWarningLists(warningLists);
        return response;
    }

}
