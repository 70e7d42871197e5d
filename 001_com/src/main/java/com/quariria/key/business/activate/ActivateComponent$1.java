package com.quariria.key.business.activate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.listener.BleResponseListener;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * Handles the vehicle's BLE notify that answers the bind-activate write; failure always reports an
 * empty result.
 */
final class ActivateComponent$1 implements BleResponseListener {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$1(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(BleFailure bleFailure) {
        LogUtils.d("ActivateComponent", "writeBindActivateData notify fail:" + bleFailure.toString());
        callback.onBindActivated(false, "");
    }

    @Override
    public void onReceive(Object receiveObj, BleWholeProtocol originData) {
        BleBindActivateResponse response = (BleBindActivateResponse) receiveObj;

        LogUtils.d("ActivateComponent", "writeBindActivateData notify suc:" + ByteTools.hexBytes2String(response.getData()));

        // Success needs both a result code of 0 and a non-empty activation result; either one
        // missing is a failure.
        if (StringUtils.isEmpty(response.getActiveBindResult()) || 0 != response.getResult()) {
            callback.onBindActivated(false, "");
            return;
        }

        callback.onBindActivated(true, response.getActiveBindResult());
    }
}
