/*
 * Handles the device reply to DebugLogManager's plaintext log-switch request. Result -13 calls
 * onSuccess; any other result calls onError with code 1 and a message; a transport failure calls
 * onError with code 1 and no message.
 */
package com.quariria.key.debug;

import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

/**
 * BLE响应监听器
 */
class LogSwitchResponseListener implements BleOnReceiveCallback {
    private QuaririaCallback callback;

    LogSwitchResponseListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Object data, BleWholeProtocol wholeProtocol) {
        // The cast assumes the sender delivers a BleInnerCustomPlaintextResponse for this request;
        // any other type throws ClassCastException before the callback is reached.
        BleInnerCustomPlaintextResponse response = (BleInnerCustomPlaintextResponse) data;
        LogUtils.d("SDKInnerDebugBusiness", "onReceive" + ByteTools.hexBytes2String(response.getData()));
        // -13 is the only result treated as success; every other value, including 0, is reported
        // as an error.
        if (response.getResult() == -13) {
            this.callback.onSuccess();
        } else {
            this.callback.onError(new QuaririaException(1, "设置日志开关失败"));
        }
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.d("SDKInnerDebugBusiness", "onFailed" + exception.toString());
        this.callback.onError(new QuaririaException(1));
    }
}
