package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 注册到useDeviceService(),负责接收发送指令到达车端的回调.
 */
public class VehicleCommandListener {
    /**
     * 发送指令到达车端之后的回调
     *
     * @param response 发送指令的描述
     */
    public void onSendSuccess(QuaririaVehicleCommandResponse response) {
    }

    /**
     * 发送指令失败之后的回调
     *
     * @param response 发送指令的描述
     * @param e        失败原因
     */
    public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
    }

    /**
     * 指令执行中的回调
     *
     * @param response 响应体
     */
    public void onExecuting(QuaririaVehicleCommandResponse response) {
    }

    /**
     * 指令执行成功的回调
     *
     * @param response 车端响应信息
     */
    public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
    }

    /**
     * 指令执行失败的回调
     *
     * @param response 车端响应信息
     * @param e        失败原因
     */
    public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
    }

    /**
     * 是否允许接收原始数据，默认false
     *
     * @return 是否返回原始数据
     * @deprecated Replace by {@link #isEnableCommandRawDataReturn(String)}
     */
    @Deprecated
    public boolean isEnableCommandRawDataReturn() {
        // Default false means the deprecated raw-data callback is not requested unless a subclass
        // overrides this.
        return false;
    }

    /**
     * 是否允许接收原始数据，默认false
     *
     * @param vin 车辆编号
     * @return 是否返回原始数据
     */
    public boolean isEnableCommandRawDataReturn(String vin) {
        // Default false; override per vin to opt in, otherwise onReceiveCommandRawData(String,
        // byte[], QuaririaException) is not requested for that vehicle.
        return false;
    }

    /**
     * 接收车端原始数据的回调
     *
     * @param rawData 原始数据
     * @param e       失败原因
     * @deprecated Replace by {@link #onReceiveCommandRawData(String, byte[], QuaririaException)}
     */
    @Deprecated
    public void onReceiveCommandRawData(byte[] rawData, QuaririaException e) {
    }

    /**
     * 同{@link #onReceiveCommandRawData(byte[], QuaririaException)}，增加车辆编号
     *
     * @param vin     车辆编号
     * @param rawData 原始数据
     * @param e       失败原因
     */
    public void onReceiveCommandRawData(String vin, byte[] rawData, QuaririaException e) {
    }
}
