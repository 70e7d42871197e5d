package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 指令发送代理接口，用于接收车端指令的响应
 */
public class VehicleCommandSendListener {
    /**
     * 发送指令到达车端之后的回调
     *
     * @param response 响应体
     */
    public void onSendSuccess(QuaririaVehicleCommandResponse response) {
    }

    /**
     * 发送指令失败之后的回调
     *
     * @param response 响应体
     * @param error    指令失败异常
     */
    public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException error) {
    }
}
