/*
 * Handles the vehicle's BLE notification that follows a bind-verify write and reduces it to
 * onVerityResult(success, data). A notification failure reports false with an empty string.
 */
package com.quariria.key.business.activate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.receive.BleNotifyListener;
import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

final class BindVerifyBleListener implements BleNotifyListener {

    private ActivateComponent.ActivateResultListener resultListener;

    BindVerifyBleListener(ActivateComponent.ActivateResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onFail(BleError bleError) {
        LogUtils.d("ActivateComponent", "writeBindVerityData notify fail:" + bleError.toString());
        resultListener.onVerityResult(false, "");

    }

    @Override
    public void onReceive(Object o, BleWholeProtocol wholeProtocol) {
        BleBindVerifyResponse bleResponse = (BleBindVerifyResponse) o;
        LogUtils.d("ActivateComponent", "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(bleResponse.getData()));

        // Success needs non-empty result data and a result code of 0; for example, code 1 with
        // data present still reports false with "".
        if (!StringUtils.isEmpty(bleResponse.getResultData()) && 0 == bleResponse.getResult()) {
            resultListener.onVerityResult(true, bleResponse.getResultData());
        } else {
            resultListener.onVerityResult(false, "");

        }
    }
}
