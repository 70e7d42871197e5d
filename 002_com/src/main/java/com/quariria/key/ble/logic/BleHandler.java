/*
 * Applies a decoded reply to its pending request. The request's receiver gets the reply first, and
 * then the request's state is set from the reply's result code. Vehicle control replies and other
 * BleBaseResponse replies use separate result tables. RECEIVE_ING keeps a request alive, because
 * BleSendModel.updateState refreshes its reply time. handlerBaseReceiveException separately stores
 * a base response's res byte in the shared BleBaseResponse.lastRes.
 */
package com.quariria.key.ble.logic;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

public class BleHandler {

    /**
     * Created eagerly, so getInstance normally returns this instance.
     */
    private static BleHandler ins = new BleHandler();

    public static BleHandler getInstance() {
        if (null == ins) {
            ins = new BleHandler();
        }

        return ins;
    }

    private String lastVehicleInfo = "";

    /**
     * A null decoded body is reported as error 301 only when a receiver exists. Without one,
     * processing continues into onProcessOtherCommandResultData, which ignores the null body.
     * Exceptions, including any thrown by the receiver, are printed and swallowed.
     */
    synchronized void handlerWholeProto(String vin, BleWholeProtocol wholeProto, BleSendModel sendModel) {
        try {
            IBaseProtocol proto = wholeProto.getProto();

            if (null == proto && null != sendModel && null != sendModel.receiver) {
                LogUtils.e(BleHandler.class, "PROTO IS NULL : " + wholeProto);
                sendModel.receiver.onFail(new BleException(301));
                return;
            }

            if (null != sendModel && null != sendModel.receiver) {
                sendModel.receiver.onReceive(proto, wholeProto);
            }

            if (proto instanceof BleVehicleControlResponse) {
                onProcessCtrlVehicleResultData((BleVehicleControlResponse) proto, wholeProto, sendModel);
            } else {
                onProcessOtherCommandResultData(proto, wholeProto, sendModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onProcessOtherCommandResultData(IBaseProtocol baseProtocol, BleWholeProtocol wholeProto, BleSendModel sendModel) {
        if (null == sendModel) {
            LogUtils.d(this, "找不到非车控和车辆信息的返回结果对应的sendModel");

            return;
        }

        if (!(baseProtocol instanceof BleBaseResponse)) {
            LogUtils.d(this, "非车控和车辆信息的返回结果，没有继承BleBaseResponse");

            return;
        }

        byte result = ((BleBaseResponse) baseProtocol).getResult();

        // Results 4, 6 and 90 leave the request waiting for more replies; any other result
        // finishes it.
        switch (result) {
            case 4:
            case 6:
            case 90:
                sendModel.updateState(BleSendModel.SEND_STATES.RECEIVE_ING);
                break;
            default:
                sendModel.updateState(BleSendModel.SEND_STATES.RECEIVE_OVER);
                break;
        }
    }

    private void onProcessCtrlVehicleResultData(BleVehicleControlResponse data, BleWholeProtocol wholeProto, BleSendModel sendModel) {
        if (null == sendModel || null == data) {
            LogUtils.d(this, "找不到车控返回结果对应的sendModel");

            return;
        }

        // Only 4 and 6 leave the request waiting; every other result, listed or not, finishes it.
        switch (data.getResult()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                sendModel.updateState(BleSendModel.SEND_STATES.RECEIVE_OVER);
                break;
            case 4:
            case 6:
                sendModel.updateState(BleSendModel.SEND_STATES.RECEIVE_ING);
                break;
            default:
                sendModel.updateState(BleSendModel.SEND_STATES.RECEIVE_OVER);
                break;
        }
    }

    void handlerBaseReceiveException(BleWholeProtocol wholeProto, BleSendModel sendModel) {
        IBaseProtocol baseProtocol = wholeProto.getProto();

        if (null == baseProtocol) {
            LogUtils.e(BleHandler.class, "handlerBaseReceiveException IBaseProtocol is null");
            return;
        }

        // Only BleBaseResponse replies carry res; any other reply is ignored.
        if (!BleBaseResponse.class.isAssignableFrom(baseProtocol.getClass())) {
            return;
        }

        BleBaseResponse data = (BleBaseResponse) baseProtocol;

        byte res = data.getRes();

        if (BleBaseResponse.lastRes > res && BleBaseResponse.DEFAULT_RES == res) {

        }

        // Stored in a static field shared across vehicles; BleDataSender.init resets it to
        // DEFAULT_RES.
        BleBaseResponse.lastRes = res;
    }
}
