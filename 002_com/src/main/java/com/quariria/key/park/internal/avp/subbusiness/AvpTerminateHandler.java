/*
 * Turns the quit reason in an AvpVehicleStatus into an AVP termination error code and hands it to
 * a callback, reporting a code only when it differs from the last one reported. The quit-reason
 * checks are separate ifs on disjoint values, so at most one of them sets the code. A drive
 * request of 0x09 is used only when no quit reason matched. reset clears the remembered code, so a
 * new session reports even a repeat of the previous session's code.
 */
package com.quariria.key.park.internal.avp.subbusiness;

import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

/**
 * 处理AVP终止类型的回调
 */
public class AvpTerminateHandler {

    /**
     * The last code delivered to a callback, or -1 when none has been delivered since construction
     * or reset.
     */
    private int lastCode;

    public AvpTerminateHandler(){
        lastCode = -1;
    }

    public void reset(){
        lastCode = -1;
    }

    /**
     * Example: status frames with quit reason 0x06, 0x06, then 0x07 give one speed-too-high
     * callback, nothing for the repeat, then one gas-pedal callback. Values that no branch lists,
     * such as 0x00, 0x0A or 0x1C, leave the code at -1.
     */
    public void processTerminate(AvpVehicleStatus vehicleStatus, AvpTerminateHandler.Callback callback) {
        int code = -1;
        // 0x01 and 0x28 both map to the timeout code; several later branches likewise map two or
        // more raw values to one code.
        if(vehicleStatus.AVP_QuitInd == 0x01 || vehicleStatus.AVP_QuitInd == 0x28){
            // 超时
            code = QuaririaAvpErrorCode.AVP_TERMINATE_TIME_OUT;
        }
        if(vehicleStatus.AVP_QuitInd == 0x02){
            // 移动次数超出
            code = QuaririaAvpErrorCode.AVP_TERMINATE_MOVE_TIMES_OVERFLOW;
        }
        if(vehicleStatus.AVP_QuitInd == 0x03){
            // 控制次数超出
            code = QuaririaAvpErrorCode.AVP_TERMINATE_TIMES_OVERFLOW;
        }
        if(vehicleStatus.AVP_QuitInd == 0x04 || vehicleStatus.AVP_QuitInd == 0x05){
            // 空间有限
            code = QuaririaAvpErrorCode.AVP_QUIT_SPACE_LIMIT;

        }
        if(vehicleStatus.AVP_QuitInd == 0x06){
            // 车速过高
            code = QuaririaAvpErrorCode.AVP_TERMINATE_SPEED_TO_HIGH;

        }
        if(vehicleStatus.AVP_QuitInd == 0x07){
            // 踩油门
            code = QuaririaAvpErrorCode.AVP_TERMINATE_GAS_PEDAL;

        }
        if(vehicleStatus.AVP_QuitInd == 0x08 || vehicleStatus.AVP_QuitInd == 0x09){
            // 路径或ACC开启
            code = QuaririaAvpErrorCode.AVP_TERMINATE_PATH_ACC_ACTIVE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x0D || vehicleStatus.AVP_QuitInd == 0x20){
            // HMI取消
            code = QuaririaAvpErrorCode.AVP_TERMINATE_HMI_CANCEL;

        }
        if(vehicleStatus.AVP_QuitInd == 0x0E){
            // 驾驶员挂挡
            code = QuaririaAvpErrorCode.AVP_TERMINATE_GEAR_INTERVENTION;

        }
        if(vehicleStatus.AVP_QuitInd == 0x0F){
            // 挡位中断
            code = QuaririaAvpErrorCode.AVP_TERMINATE_GEAR_INTERRUPT;

        }
        if(vehicleStatus.AVP_QuitInd == 0x10){
            // epb施加
            code = QuaririaAvpErrorCode.AVP_TERMINATE_EPB_APPLY;

        }
        if(vehicleStatus.AVP_QuitInd == 0x11){
            // 车辆受阻
            code = QuaririaAvpErrorCode.AVP_TERMINATE_VEHICLE_BLOCK;

        }
        if(vehicleStatus.AVP_QuitInd == 0x12){
            // 报告ECU_ACTIVE
            code = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_ACTIVE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x13){
            // 方向盘干预
            code = QuaririaAvpErrorCode.AVP_TERMINATE_WHEEL_INTERVENTION;

        }
        if(vehicleStatus.AVP_QuitInd == 0x14){
            // AVP系统故障
            code = QuaririaAvpErrorCode.AVP_TERMINATE_AVP_SYS_FAILURE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x15 || vehicleStatus.AVP_QuitInd == 0x16 || vehicleStatus.AVP_QuitInd == 0x17
           || vehicleStatus.AVP_QuitInd == 0x18 || vehicleStatus.AVP_QuitInd == 0x24){
            // ECU故障
            code = QuaririaAvpErrorCode.AVP_TERMINATE_ECU_FAILURE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x19){
            // 连接断开
            code = QuaririaAvpErrorCode.AVP_TERMINATE_DISCONNECT;

        }
        if(vehicleStatus.AVP_QuitInd == 0x1A){
            // 没有停车空间
            code = QuaririaAvpErrorCode.AVP_TERMINATE_NO_PARKING_LOT;

        }
        if(vehicleStatus.AVP_QuitInd == 0x1B){
            // 不安全行为
            code = QuaririaAvpErrorCode.AVP_TERMINATE_UNSAFE_BEHAVIOR;

        }
        if(vehicleStatus.AVP_QuitInd == 0x1D){
            // Remote_Device_Error
            code = QuaririaAvpErrorCode.AVP_TERMINATE_REMOTE_DEVICE_ERROR;

        }
        if(vehicleStatus.AVP_QuitInd == 0x21){
            // PT_ready故障
            code = QuaririaAvpErrorCode.AVP_QUIT_PT_READY_FAILED;
        }
        if(vehicleStatus.AVP_QuitInd == 0x22){
            // 已入库退出
            code = QuaririaAvpErrorCode.AVP_QUIT_IN_PARKING_SPACE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x23){
            // 路径终点退出
            code = QuaririaAvpErrorCode.AVP_QUIT_PATH_ENDING_ARRIVED;

        }
        if(vehicleStatus.AVP_QuitInd == 0x25){
            // 下高压退出
            code = QuaririaAvpErrorCode.AVP_QUIT_POWER_OFF;

        }
        if(vehicleStatus.AVP_QuitInd == 0x26){
            // 使用范围退出
            code = QuaririaAvpErrorCode.AVP_QUIT_DRIVE_PATH_SCOPE;

        }
        if(vehicleStatus.AVP_QuitInd == 0x27){
            // 需要更新路径
            code = QuaririaAvpErrorCode.AVP_QUIT_NEED_UPDATE_PATH;

        }
        if(vehicleStatus.AVP_QuitInd == 0x29){
            // 路径匹配失败
            code = QuaririaAvpErrorCode.AVP_QUIT_PATH_MATCH_FAILED;

        }
        // Checked last and only while code is still -1, so any matched quit reason takes
        // precedence over the drive request.
        if(vehicleStatus.AVP_DrvReq == 0x09 && code == -1){
            // 功能关闭
            code = QuaririaAvpErrorCode.AVP_TERMINATE_FUNCTION_OFF;
        }
        // A frame with no matching code leaves lastCode unchanged, so the sequence 0x06, 0x00,
        // 0x06 reports the speed code only once.
        if (code != -1 && lastCode != code) {
            lastCode = code;
            callback.onResult(new AvpResponse(code));
        }
    }

    /**
     * Receives the AvpResponse built from the new code, on the thread that called
     * processTerminate.
     */
    public interface Callback{
        void onResult(AvpResponse result);
    }

}
