/*
 * Turns repeated vehicle status into AVP check results and reports each distinct result once
 * through a Callback. Both processPathMatch overloads map AVP_DrvReq, and for DrvReq 9
 * AVP_QuitInd, to an error code; a later matching branch overrides an earlier one. The second
 * overload decides when the result is OK by a drive-out mode. lastCode is shared by both overloads
 * and suppresses repeats: a code is delivered only when it differs from the previous delivered
 * one. A status yielding no code clears lastCode so the same code can be reported again, and reset
 * also clears it.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class AvpChecker {

    /**
     * -1 means nothing reported yet, or the last status produced no code.
     */
    private int lastCode = -1;

    public void reset() {
        lastCode = -1;
    }

    /**
     * @param vehicle 车辆状态
     */
    public void processPathMatch(AvpVehicleStatus vehicle, Callback callback) {

        int code = -1;

        // A control source of 1 is checked first and returns early through onStop only when the
        // in-use code is new. If it was already reported, evaluation continues, and a DrvReq match
        // can overwrite the code and report something else through onResult.
        if (vehicle.AVP_HAVPCtrlSigSrc == 1) {
            code = QuaririaAvpErrorCode.AVP_CHECK_VEHICLE_IS_IN_USE;
            if (code != -1 && code != lastCode) {
                lastCode = code;
                callback.onStop(new AvpResponse(code));
                return;
            }
        }

        // The DrvReq values tested are distinct, so at most one of these checks assigns; unlisted
        // values leave code unchanged.
        if (vehicle.AVP_DrvReq == 1) {
            code = QuaririaAvpErrorCode.AVP_CHECK_CLOSE_ALL_DOOR;
        }

        if (vehicle.AVP_DrvReq == 3) {
            code = QuaririaAvpErrorCode.AVP_CHECK_NOT_USE_IN_CHARGING_STATE;
        }

        if (vehicle.AVP_DrvReq == 4) {
            code = QuaririaAvpErrorCode.AVP_CHECK_CHANGE_TO_P;
        }

        if (vehicle.AVP_DrvReq == 7) {
            code = QuaririaAvpErrorCode.AVP_CHECK_POWER_NEED_TURN_OFF;
        }

        if (vehicle.AVP_DrvReq == 8) {
            code = QuaririaAvpErrorCode.AVP_CHECK_FASTEN_THE_SEAT_BELT;
        }

        if (vehicle.AVP_DrvReq == 20) {
            code = QuaririaAvpErrorCode.AVP_CHECK_MOBILE_PHONE_IN_CAR;
        }


        // A QuitInd not listed here leaves code at -1, or at the in-use code, so nothing new is
        // reported for it.
        if (vehicle.AVP_DrvReq == 9) {
            if (vehicle.AVP_QuitInd == 1
                    || vehicle.AVP_QuitInd == 40) {
                code = QuaririaAvpErrorCode.AVP_TERMINATE_TIME_OUT;
            }

            if (vehicle.AVP_QuitInd == 13
                    || vehicle.AVP_QuitInd == 32){
                code = QuaririaAvpErrorCode.AVP_TERMINATE_HMI_CANCEL;
            }

            if (vehicle.AVP_QuitInd == 33) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PT_READY_FAILED;
            }

            if (vehicle.AVP_QuitInd == 34) {
                code = QuaririaAvpErrorCode.AVP_QUIT_IN_PARKING_SPACE;
            }

            if (vehicle.AVP_QuitInd == 35) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PATH_ENDING_ARRIVED;
            }

            if (vehicle.AVP_QuitInd == 36) {
                code = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_FAILURE;
            }

            if (vehicle.AVP_QuitInd == 37) {
                code = QuaririaAvpErrorCode.AVP_QUIT_POWER_OFF;
            }

            if (vehicle.AVP_QuitInd == 38) {
                code = QuaririaAvpErrorCode.AVP_QUIT_DRIVE_PATH_SCOPE;
            }

            if (vehicle.AVP_QuitInd == 39) {
                code = QuaririaAvpErrorCode.AVP_QUIT_NEED_UPDATE_PATH;
            }
            if (vehicle.AVP_QuitInd == 41) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PATH_MATCH_FAILED;
            }

        }

        if (vehicle.AVP_DrvReq == 32) {
            code = QuaririaAvpErrorCode.OK;
        }

        // With no code, clearing lastCode lets the next occurrence of any code, even the same one
        // as before, be reported again.
        if (code == -1) {
            lastCode = -1;
        }


        // Example: statuses with DrvReq 1, 1, 0, 1 report CLOSE_ALL_DOOR on the first and fourth
        // call only. Codes produced while DrvReq is 9 go to onStop; all others, including OK, go
        // to onResult.
        if ((code != -1 && code != lastCode)) {
            lastCode = code;
            if (vehicle.AVP_DrvReq == 9) {
                callback.onStop(new AvpResponse(code));
            } else {
                callback.onResult(new AvpResponse(code));
            }

        }
    }

    /**
     * Same mapping and deduplication as the overload above, except that the OK result depends on
     * driveOutMode instead of on DrvReq 32 alone.
     */
    public void processPathMatch(int driveOutMode, AvpVehicleStatus vehicle, Callback callback) {

        int code = -1;
        if (vehicle.AVP_HAVPCtrlSigSrc == 1) {
            code = QuaririaAvpErrorCode.AVP_CHECK_VEHICLE_IS_IN_USE;
            if (code != -1 && code != lastCode) {
                lastCode = code;
                callback.onStop(new AvpResponse(code));
                return;
            }
        }

        if (vehicle.AVP_DrvReq == 1) {
            code = QuaririaAvpErrorCode.AVP_CHECK_CLOSE_ALL_DOOR;
        }

        if (vehicle.AVP_DrvReq == 3) {
            code = QuaririaAvpErrorCode.AVP_CHECK_NOT_USE_IN_CHARGING_STATE;
        }

        if (vehicle.AVP_DrvReq == 4) {
            code = QuaririaAvpErrorCode.AVP_CHECK_CHANGE_TO_P;
        }

        if (vehicle.AVP_DrvReq == 7) {
            code = QuaririaAvpErrorCode.AVP_CHECK_POWER_NEED_TURN_OFF;
        }

        if (vehicle.AVP_DrvReq == 8) {
            code = QuaririaAvpErrorCode.AVP_CHECK_FASTEN_THE_SEAT_BELT;
        }

        if (vehicle.AVP_DrvReq == 20) {
            code = QuaririaAvpErrorCode.AVP_CHECK_MOBILE_PHONE_IN_CAR;
        }


        if (vehicle.AVP_DrvReq == 9) {
            if (vehicle.AVP_QuitInd == 1
                    || vehicle.AVP_QuitInd == 40) {
                code = QuaririaAvpErrorCode.AVP_TERMINATE_TIME_OUT;
            }

            if (vehicle.AVP_QuitInd == 13
                    || vehicle.AVP_QuitInd == 32){
                code = QuaririaAvpErrorCode.AVP_TERMINATE_HMI_CANCEL;
            }

            if (vehicle.AVP_QuitInd == 33) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PT_READY_FAILED;
            }

            if (vehicle.AVP_QuitInd == 34) {
                code = QuaririaAvpErrorCode.AVP_QUIT_IN_PARKING_SPACE;
            }

            if (vehicle.AVP_QuitInd == 35) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PATH_ENDING_ARRIVED;
            }

            if (vehicle.AVP_QuitInd == 36) {
                code = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_FAILURE;
            }

            if (vehicle.AVP_QuitInd == 37) {
                code = QuaririaAvpErrorCode.AVP_QUIT_POWER_OFF;
            }

            if (vehicle.AVP_QuitInd == 38) {
                code = QuaririaAvpErrorCode.AVP_QUIT_DRIVE_PATH_SCOPE;
            }

            if (vehicle.AVP_QuitInd == 39) {
                code = QuaririaAvpErrorCode.AVP_QUIT_NEED_UPDATE_PATH;
            }
            if (vehicle.AVP_QuitInd == 41) {
                code = QuaririaAvpErrorCode.AVP_QUIT_PATH_MATCH_FAILED;
            }

        }

        // 按泊出模式判断车端是否就绪
        switch (driveOutMode) {
            // Mode 0 needs DrvReq 32, mode 1 needs DrvReq 32 and FAPA_APAAuthst 2, and mode 2
            // needs only FAPA_APAAuthst 2; other modes never yield OK. Because this runs after the
            // quit mapping, in mode 2 an authst of 2 replaces any code set above, even with DrvReq
            // 9, and that OK is then sent through onStop.
            case 0:
                if (vehicle.AVP_DrvReq == 32) {
                    code = QuaririaAvpErrorCode.OK;
                }
                break;
            case 1:
                if (vehicle.AVP_DrvReq == 32
                        && vehicle.FAPA_APAAuthst == 2) {
                    code = QuaririaAvpErrorCode.OK;
                }
                break;
            case 2:
                if (vehicle.FAPA_APAAuthst == 2) {
                    code = QuaririaAvpErrorCode.OK;
                }
                break;
            default:
        }

        if (code == -1) {
            lastCode = -1;
        }

        if ((code != -1 && code != lastCode)) {
            lastCode = code;
            if (vehicle.AVP_DrvReq == 9) {
                callback.onStop(new AvpResponse(code));
            } else {
                callback.onResult(new AvpResponse(code));
            }

        }
    }

    /**
     * onStop receives the in-use early return and any code produced while DrvReq is 9; onResult
     * receives every other code.
     */
    public interface Callback {

        void onResult(AvpResponse response);

        void onStop(AvpResponse response);

    }


}
