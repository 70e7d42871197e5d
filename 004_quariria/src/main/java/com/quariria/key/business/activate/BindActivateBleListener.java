/*
 * Handles the vehicle's BLE notification that follows a bind-activate write and reduces it to
 * onActivated(success, result). A notification failure reports false with an empty string.
 */
package com.quariria.key.business.activate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.receive.BleNotifyListener;
import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

final class BindActivateBleListener implements BleNotifyListener {

    private ActivateComponent.ActivateResultListener resultListener;

    BindActivateBleListener(ActivateComponent.ActivateResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onFail(BleError bleError) {
        LogUtils.d("ActivateComponent", "writeBindActivateData notify fail:" + bleError.toString());
        resultListener.onActivated(false, "");

    }

    @Override
    public void onReceive(Object o, BleWholeProtocol wholeProtocol) {
        BleBindActivateResponse bleResponse = (BleBindActivateResponse) o;
        LogUtils.d("ActivateComponent", "writeBindActivateData notify suc:" +  ByteTools.hexBytes2String(bleResponse.getData()));
        // Both conditions are required: a non-empty result string and a result code of 0. A code
        // of 0 with an empty string still reports failure with "".
        if (!StringUtils.isEmpty(bleResponse.getActiveBindResult()) && 0 == bleResponse.getResult()) {
            resultListener.onActivated(true, bleResponse.getActiveBindResult());
        } else {
            resultListener.onActivated(false, "");
        }
    }
}
