/*
 * Turns a decoded response into listener calls and a new SendModel state, and copies a response's
 * res value into the global BleBaseResponse.lastRes. handleResponse reports a parse failure as
 * error 301 and passes every parsed response to the listener. It then sets state 30 for result
 * codes 4 and 6 (and 90 for non-vehicle responses) and state 40 for any other code. BleDataSender
 * reads state 30 to hold back write-failure reports. The single instance is created when the class
 * loads, and handleResponse is synchronized on it.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 响应处理器（单例）。
 * <p>
 * 负责：
 * <ul>
 *   <li>解析底层收包并回调业务监听器。</li>
 *   <li>根据响应结果更新发送状态。</li>
 *   <li>更新全局 lastRes。</li>
 * </ul>
 * </p>
 */
public class ResponseHandler {

    private static ResponseHandler instance = new ResponseHandler();

    public static ResponseHandler getInstance() {
        if (instance == null) {
            instance = new ResponseHandler();
        }
        return instance;
    }

    /**
     * 处理业务响应包。
     * <p>
     * 步骤：
     * <ol>
     *   <li>取出业务对象（BleBaseResponse 或其他）。</li>
     *   <li>触发 listener.onReceive。</li>
     *   <li>根据结果码更新 sendModel 状态。</li>
     * </ol>
     * </p>
     */
    final synchronized void handleResponse(BleWholeProtocol data, SendModel sendModel) {
        try {
            IBaseProtocol proto = data.getProto();
            // 解析错误
            if (null == proto && null != sendModel && null != sendModel.listener) {
                LogUtils.e(ResponseHandler.class, "PROTO IS NULL : " + data);
                sendModel.listener.onFail(new BleError(301));
                return;
            }
            // 触发业务回调
            if (null != sendModel && null != sendModel.listener) {
                sendModel.listener.onReceive(proto, data);
            }
            // 依据车控结果更新发送状态
            if (proto instanceof BleVehicleControlResponse) {
                BleBaseResponse baseResponse = (BleVehicleControlResponse) proto;
                if (null != sendModel && null != baseResponse) {
                    int resultCode = baseResponse.getResult();
                    switch (resultCode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            sendModel.setState(40);
                            return;
                        case 4:
                        case 6:
                            sendModel.setState(30);
                            return;
                        default:
                            sendModel.setState(40);
                            return;
                    }
                }
                LogUtils.d(ResponseHandler.this, "找不到车控返回结果对应的sendModel");
                return;
            }
            if (sendModel == null) {
                LogUtils.d(ResponseHandler.this, "找不到非车控和车辆信息的返回结果对应的sendModel");
                return;
            }
            if (!(proto instanceof BleBaseResponse)) {
                LogUtils.d(ResponseHandler.this, "非车控和车辆信息的返回结果，没有继承BleBaseResponse");
                return;
            }
            BleBaseResponse baseResponse = (BleBaseResponse) proto;
            int resultCode = baseResponse.getResult();
            switch (resultCode) {
                case 4:
                case 6:
                case 90:
                    sendModel.setState(30);
                    break;
                default:
                    sendModel.setState(40);
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including any thrown by listener callbacks, are printed and not
            // rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 接收链路异常处理：
     * 仅负责将全局 lastRes 更新为本次响应的 res。
     */
    static void handleReceiveException(BleWholeProtocol data) {
        IBaseProtocol proto = data.getProto();
        if (null == proto) {
            LogUtils.e(ResponseHandler.class, "handlerBaseReceiveException IBaseProtocol is null");
            return;
        }
        // Only BleBaseResponse protocols change lastRes; any other type leaves it as it was.
        if (!BleBaseResponse.class.isAssignableFrom(proto.getClass())) {
            // 不是协议实体直接跳出
        } else {
            BleBaseResponse bleBaseResponseProtocol = (BleBaseResponse) proto;
            byte res = bleBaseResponseProtocol.getRes();
            if (BleBaseResponse.lastRes > res) {
                byte defaultRes = BleBaseResponse.DEFAULT_RES;
            }
            // lastRes takes this response's res whether it is larger or smaller than before;
            // resetForDevice later restores DEFAULT_RES.
            BleBaseResponse.lastRes = res;
        }
    }
}
