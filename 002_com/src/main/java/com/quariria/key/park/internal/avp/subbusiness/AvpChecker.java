/*
 * Maps each vehicle status report received after a path query, path select or search start to a
 * single result code and reports each code once. processPathMatch checks the in-use signal first,
 * then the driver request value, and for driver request 9 the quit indicator; only a code that
 * differs from the last reported one reaches the callback. Codes found under driver request 9 go
 * to onStop, and other codes go to onResult. The three-argument overload differs only in which
 * status counts as success, and both overloads share lastCode, which reset clears.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

/**
 * 自动泊车 qpath ，select，startSearching 发送后，监听车端返回的状态，如：查询路径成功，选择路径成功，开始泊车失败
 * 或者成功
 */

public class AvpChecker {
    /**
     * onStop receives the in-use code and every code found under driver request 9; onResult
     * receives check prompts and success.
     */
    public interface Callback {
        void onResult(AvpResponse response);

        void onStop(AvpResponse response);
    }

    /**
     * -1 means nothing has been reported yet or the last status matched no rule; any other value
     * stops the same code from being reported again.
     */
    private int lastCode = -1; // 自动泊车最后状态

    public void reset() {
        lastCode = -1;
    }

    /**
     * 处理自动泊车过程中的状态返回
     */
    public void processPathMatch(AvpVehicleStatus status, Callback callback) {
        int currentCode = -1;

        // The in-use code is reported and returns at once, ignoring the driver request. If it was
        // already reported, control falls through with currentCode still set, so a later rule can
        // replace it, and if none matches, the repeat is suppressed.
        if (status.AVP_HAVPCtrlSigSrc == 1) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_VEHICLE_IS_IN_USE;
            if (currentCode != -1 && currentCode != lastCode) {
                lastCode = currentCode;
                callback.onStop(new AvpResponse(currentCode));
                return;
            }
        }
        // 关闭所有门后可泊车
        if (status.AVP_DrvReq == 1) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_CLOSE_ALL_DOOR;
        }
        // 车俩处于充电状态后不可以使用泊车功能
        if (status.AVP_DrvReq == 3) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_NOT_USE_IN_CHARGING_STATE;
        }
        // 请换到 P 档
        if (status.AVP_DrvReq == 4) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_CHANGE_TO_P;
        }
        // 请先关闭点火开关
        if (status.AVP_DrvReq == 7) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_POWER_NEED_TURN_OFF;
        }
        // 请系好安全带
        if (status.AVP_DrvReq == 8) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_FASTEN_THE_SEAT_BELT;
        }
        // 请带上手机钥匙
        if (status.AVP_DrvReq == 20) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_MOBILE_PHONE_IN_CAR;
        }
        // 路径查询失败，无法进入自动泊车流程
        if (status.AVP_DrvReq == 9) {
            // Under driver request 9, an unlisted quit indicator such as 0 leaves currentCode at
            // -1, so no stop is reported and lastCode is cleared.
            if (status.AVP_QuitInd == 1 || status.AVP_QuitInd == 40) { // 自动泊车超时，退出自动泊车流程
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_TIME_OUT;
            }
            if (status.AVP_QuitInd == 13 || status.AVP_QuitInd == 32) { // APP 操作取消
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_HMI_CANCEL;
            }
            if (status.AVP_QuitInd == 33) { // PT not ready跳出流程，不能再进入自动泊车流程；
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PT_READY_FAILED;
            }
            if (status.AVP_QuitInd == 34) { // 泊车位内，不可以进行自动泊车
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_IN_PARKING_SPACE;
            }
            if (status.AVP_QuitInd == 35) { // 路径Ending到达，有路径Ending的情况下不可启动自动
                // 泊车；
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PATH_ENDING_ARRIVED;
            }
            if (status.AVP_QuitInd == 36) { // 严重的ECU
                // failure，无法执行自动泊车流程，必须结束该流程
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_FAILURE;
            }
            if (status.AVP_QuitInd == 37) { // 检测到电源OFF/ACC，结束流程
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_POWER_OFF;
            }
            if (status.AVP_QuitInd == 38) { // 超出车位规划行驶范围
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_DRIVE_PATH_SCOPE;
            }
            if (status.AVP_QuitInd == 39) { // 需要更新路径
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_NEED_UPDATE_PATH;
            }
            if (status.AVP_QuitInd == 41) { // 当前环境无法支持有效回环
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PATH_MATCH_FAILED;
            }
        }
        // 路径查询成功，可以继续进入下一步流程
        if (status.AVP_DrvReq == 32) {
            currentCode = QuaririaAvpErrorCode.OK;
        }
        // Clearing lastCode on a status that matches no rule lets a code be reported again when it
        // comes back; for example, driver request 4, then 0, then 4 reports the P-gear code twice.
        if (currentCode == -1) {
            lastCode = -1;
        }
        // Example: driver request 8 on three reports in a row calls onResult once, and a later
        // change to 1 calls it again with the door code.
        if (currentCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            // The callback is chosen by the driver request, not by the code, so any code set while
            // the driver request is 9 goes to onStop.
            if (status.AVP_DrvReq == 9) {
                callback.onStop(new AvpResponse(currentCode));
            } else {
                callback.onResult(new AvpResponse(currentCode));
            }
        }
    }

    /**
     * 处理自动泊车过程中的状态返回
     */
    public void processPathMatch(int requestType, AvpVehicleStatus status, Callback callback) {
        int currentCode = -1;
        if (status.AVP_HAVPCtrlSigSrc == 1) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_VEHICLE_IS_IN_USE;
            if (currentCode != -1 && currentCode != lastCode) {
                lastCode = currentCode;
                callback.onStop(new AvpResponse(currentCode));
                return;
            }
        }
        // 关闭所有门后可泊车
        if (status.AVP_DrvReq == 1) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_CLOSE_ALL_DOOR;
        }
        // 车俩处于充电状态后不可以使用泊车功能
        if (status.AVP_DrvReq == 3) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_NOT_USE_IN_CHARGING_STATE;
        }
        // 请换到 P 档
        if (status.AVP_DrvReq == 4) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_CHANGE_TO_P;
        }
        // 请先关闭点火开关
        if (status.AVP_DrvReq == 7) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_POWER_NEED_TURN_OFF;
        }
        // 请系好安全带
        if (status.AVP_DrvReq == 8) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_FASTEN_THE_SEAT_BELT;
        }
        // 请带上手机钥匙
        if (status.AVP_DrvReq == 20) {
            currentCode = QuaririaAvpErrorCode.AVP_CHECK_MOBILE_PHONE_IN_CAR;
        }

        // 路径查询失败，无法进入自动泊车流程
        if (status.AVP_DrvReq == 9) {
            if (status.AVP_QuitInd == 1 || status.AVP_QuitInd == 40) { // 自动泊车超时，退出自动泊车流程
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_TIME_OUT;
            }
            if (status.AVP_QuitInd == 13 || status.AVP_QuitInd == 32) { // APP 操作取消
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_HMI_CANCEL;
            }
            if (status.AVP_QuitInd == 33) { // PT not ready跳出流程，不能再进入自动泊车流程；
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PT_READY_FAILED;
            }
            if (status.AVP_QuitInd == 34) { // 泊车位内，不可以进行自动泊车
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_IN_PARKING_SPACE;
            }
            if (status.AVP_QuitInd == 35) { // 路径Ending到达，有路径Ending的情况下不可启动自动
                // 泊车；
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PATH_ENDING_ARRIVED;
            }
            if (status.AVP_QuitInd == 36) { // 严重的ECU
                // failure，无法执行自动泊车流程，必须结束该流程
                currentCode = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_FAILURE;
            }
            if (status.AVP_QuitInd == 37) { // 检测到电源OFF/ACC，结束流程
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_POWER_OFF;
            }
            if (status.AVP_QuitInd == 38) { // 超出车位规划行驶范围
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_DRIVE_PATH_SCOPE;
            }
            if (status.AVP_QuitInd == 39) { // 需要更新路径
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_NEED_UPDATE_PATH;
            }
            if (status.AVP_QuitInd == 41) { // 当前环境无法支持有效回环
                currentCode = QuaririaAvpErrorCode.AVP_QUIT_PATH_MATCH_FAILED;
            }
        }

        // For requestType 0, success needs driver request 32; for 1 it needs 32 and FAPA_APAAuthst
        // 2; for 2 it needs only FAPA_APAAuthst 2, so it can replace a check or quit code set
        // above. With driver request 9 that OK still goes to onStop, and any other requestType
        // never yields OK.
        if ((requestType == 0 && status.AVP_DrvReq == 32)
                || (requestType == 1
                && status.AVP_DrvReq == 32
                && status.FAPA_APAAuthst == 2)
                || (requestType == 2
                && status.FAPA_APAAuthst == 2)) { // 路径查询成功，可以继续进入下一步流程
            currentCode = QuaririaAvpErrorCode.OK;
        }

        if (currentCode == -1) {
            lastCode = -1;
        }
        if (currentCode != -1 && currentCode != lastCode) {
            lastCode = currentCode;
            if (status.AVP_DrvReq == 9) {
                callback.onStop(new AvpResponse(currentCode));
            } else {
                callback.onResult(new AvpResponse(currentCode));
            }

        }
    }
}
