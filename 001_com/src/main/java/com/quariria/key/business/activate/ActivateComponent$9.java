package com.quariria.key.business.activate;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.listener.BleResponseListener;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * Notify handler for bind verify; it needs a result code of 0 and non-empty result data to
 * succeed.
 */
final class ActivateComponent$9 implements BleResponseListener {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$9(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Object receiveObj, BleWholeProtocol originData) {
        BleBindVerifyResponse response = (BleBindVerifyResponse) receiveObj;

        LogUtils.d("ActivateComponent", "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(response.getData()));

        if (StringUtils.isEmpty(response.getResultData()) || 0 != response.getResult()) {
            callback.onBindVerified(false, "");
            return;
        }

        callback.onBindVerified(true, response.getResultData());

    }

    @Override
    public void onFail(BleFailure bleFailure) {
        LogUtils.d("ActivateComponent", "writeBindVerityData notify fail:" + bleFailure.toString());
        callback.onBindVerified(false, "");
    }
}
