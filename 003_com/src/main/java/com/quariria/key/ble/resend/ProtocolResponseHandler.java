/*
 * Applies a received response to the SendModel it answers: it forwards the response to the
 * request's listener, then sets the request status from the response's result code. Vehicle
 * control responses and other BleBaseResponse types use different result sets for status 30, and
 * every other result gives 40. handleBaseReceiveException separately records the res value of any
 * base response in BleBaseResponse.lastRes.
 */
package com.quariria.key.ble.resend;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

public class ProtocolResponseHandler {
    private static ProtocolResponseHandler instance = new ProtocolResponseHandler();

    public static ProtocolResponseHandler getInstance() {
        if (instance == null) {
            instance = new ProtocolResponseHandler();
        }

        return instance;
    }

    /**
     * request may be null when no pending send matches; only logging then happens. A null proto
     * with a listener reports error 301 and stops, while a null proto without a listener falls
     * through to checks that only log. Any exception, including one from a listener, is caught and
     * printed here.
     */
    synchronized final void handleReceive(BleWholeProtocol wholeProtocol, SendModel request) {
        try {
            IBaseProtocol proto = wholeProtocol.getProto();
            if (proto == null && request != null && request.listener != null) {
                LogUtils.e(ProtocolResponseHandler.class, "PROTO IS NULL : " + wholeProtocol);
                request.listener.onFail(new BleException(301));
                return;
            }
            // 客户接收回调
            if (request != null && request.listener != null) {
                request.listener.onReceive(proto, wholeProtocol);
            }
            // 处理车控返回结果
            if (proto instanceof BleVehicleControlResponse) {
                BleBaseResponse baseResponse = (BleVehicleControlResponse) proto;
                if (request != null && baseResponse != null) {
                    // For vehicle control responses, results 4 and 6 give status 30, and 0-3, 5
                    // and any other value give 40; handling stops here either way.
                    switch (baseResponse.getResult()) {
                        case 4:
                        case 6:
                            request.setStatus(30);
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        default:
                            request.setStatus(40);
                            break;
                    }
                } else {
                    LogUtils.d(this, "找不到车控返回结果对应的sendModel");
                }
                return;
            }
            // 处理非车控和非车辆信息返回结果
            if (request == null) {
                LogUtils.d(this, "找不到非车控和车辆信息的返回结果对应的sendModel");
                return;
            }
            if (proto instanceof BleBaseResponse) {
                // Other base responses add 0x5A to the results that give status 30, which makes
                // BleDataSender stop passing later write failures to the caller.
                switch (((BleBaseResponse) proto).getResult()) {
                    case 4:
                    case 6:
                    case 0x5A:
                        request.setStatus(30);
                        break;
                    default:
                        request.setStatus(40);
                        break;
                }
            } else {
                LogUtils.d(this, "非车控和车辆信息的返回结果，没有继承BleBaseResponse");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null protocols and protocols that are not BleBaseResponse; for base responses,
     * lastRes always ends up holding the current res.
     */
    static void handleBaseReceiveException(BleWholeProtocol wholeProtocol) {
        IBaseProtocol proto = wholeProtocol.getProto();
        if (proto == null) {
            LogUtils.e(ProtocolResponseHandler.class, "handlerBaseReceiveException IBaseProtocol is null");
            return;
        }
        if (!BleBaseResponse.class.isAssignableFrom(proto.getClass())) {
            //not base response
            return;
        }
        byte currentRes = ((BleBaseResponse) proto).getRes();

        if (BleBaseResponse.lastRes > currentRes) {
            BleBaseResponse.lastRes = BleBaseResponse.DEFAULT_RES;
        }
        BleBaseResponse.lastRes = currentRes;

    }
}
