/*
 * Reacts to vehicle status at the end of a parking run, comparing the caller's internal state with
 * the vehicle's Avp_St and AVP_DrvReq. When the state is active and the vehicle is completed with
 * DrvReq 17, onActiveToComplete fires once until reset. When the state is complete and the vehicle
 * is in standby, onCompleteToStandby fires on every call. The end of parking is signalled with a
 * warning summary of doors, locks, bonnet, trunk, windows, sunroof and power. The caller owns the
 * state, and this class only remembers whether completion was already reported.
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
 * 执行完成处理者。
 */
public class AvpCompleteHandler {
    /**
     * Set to OK once completion is reported, so repeated status frames do not fire
     * onActiveToComplete again; reset returns it to -1.
     */
    private int lastCompleteCode = -1;

    /**
     * reset value.
     */
    public void reset() {
        lastCompleteCode = -1;
    }


    /**
     * status接收到返回complete或者状态为standby处理。
     *
     * @param state    state
     * @param vehicle vehicleStatus in bean
     * @param callback 回调
     */
    public void processComplete(int state, AvpVehicleStatus vehicle, Callback callback) {

        if (state == AvpInternalState.AVP_STATE_ACTIVE && vehicle.Avp_St == AvpStatus.COMPLETED) {
            LogUtils.i(this, "车端状态从active跳转到complete");

            int nowCompleteCode;
            //执行完成
            if (vehicle.AVP_DrvReq == 17) {
                nowCompleteCode = QuaririaAvpErrorCode.OK;
                if (nowCompleteCode != lastCompleteCode) {
                    lastCompleteCode = nowCompleteCode;
                    callback.onActiveToComplete();
                }
            }

        }

        if (state == AvpInternalState.AVP_STATE_COMPLETE && vehicle.Avp_St == AvpStatus.STANDBY) {
            // There is no deduplication here: it fires for every status received while both
            // conditions hold.
            callback.onCompleteToStandby();
        }

        // Parking ends on DrvReq 15 in the complete-to-standby state. It also ends in the complete
        // or complete-to-standby state when power reads 0, even without DrvReq 15. The else-if
        // limits onParkingEnd to one call per status.
        if (state == AvpInternalState.AVP_STATE_COMPLETE_TO_STANDBY
                && vehicle.AVP_DrvReq == 15) {
            callback.onParkingEnd(getCompleteResponse(vehicle));
        } else if ((state == AvpInternalState.AVP_STATE_COMPLETE
                || state == AvpInternalState.AVP_STATE_COMPLETE_TO_STANDBY)
                && vehicle.powerStatus == 0) {
            LogUtils.i(this, "not receive communication complete signal, now power status is off state");
            callback.onParkingEnd(getCompleteResponse(vehicle));
        }
    }


    /**
     * get user operate response.
     *
     * @param status car status
     * @return response
     */
    private AvpResponse getCompleteResponse(AvpVehicleStatus status) {
        // Doors, bonnet, trunk, sunroof and power count as open when nonzero, while windows and
        // locks count as fine only when exactly 1. Any other window or lock value raises a
        // warning.
        boolean isPowerOn = status.powerStatus != 0;
        boolean isDoorOpen = status.rrDoorStatus != 0 || status.rlDoorStatus != 0 ||
                status.passengerDoorStatus != 0 || status.driverDoorStatus != 0;
        boolean isBottomOpen = status.bonnetStatus != 0;
        boolean isTrunkOpened = status.trunkStatus != 0;
        boolean isSunRoofOpened = status.sunRoofStatus != 0;
        boolean isWindowOpened = status.rrWindowStatus != 1 || status.rlWindowStatus != 1 ||
                status.flWindowStatus != 1 || status.frWindowStatus != 1;
        boolean isPassengerDoorLock = status.passengerLockStatus != 1 ||
                status.driverDoorLockStatus != 1;
        AvpResponse response = new AvpResponse();
        List<Integer> list = new ArrayList<>(5);
        // Warning numbers are added in this order: 1 doors, 2 locks, 3 bonnet, 4 trunk, 5 windows,
        // 6 sunroof, 7 power. Example: a driver door open and power on gives [1, 7] with
        // AVP_COMPLETE_NEED_WARNING, and an empty list gives OK.
        if (isDoorOpen) {
            list.add(1);
        }
        if (isPassengerDoorLock) {
            list.add(2);
        }
        if (isBottomOpen) {
            list.add(3);
        }
        if (isTrunkOpened) {
            list.add(4);
        }
        if (isWindowOpened) {
            list.add(5);
        }
        if (isSunRoofOpened) {
            list.add(6);
        }
        if (isPowerOn) {
            list.add(7);
        }
        response.setCode(list.size() == 0 ? QuaririaAvpErrorCode.OK : QuaririaAvpErrorCode.AVP_COMPLETE_NEED_WARNING);
        response.setWarningLists(list);
        return response;
    }

    public interface Callback {
        /**
         * complete成功回调。
         */
        void onActiveToComplete();


        /**
         * complete转standby回调。
         */
        void onCompleteToStandby();


        /**
         * 泊车结束回调。
         *
         * @param response 回应
         */
        void onParkingEnd(AvpResponse response);

    }
}
