package com.quariria.key.business.activation;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * Receives the vehicle's reply to the bind-verify frame.
 */
final class ActivateHelper$8 implements BleProtocolListener {

    private ActivateHelper.ResultCallback callback;

    ActivateHelper$8(ActivateHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Object state, BleWholeProtocol protocolBytes) {
        BleBindVerifyResponse bleWriteVerifyKey = (BleBindVerifyResponse) state;
        LogUtils.d("ActivateComponent", "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(bleWriteVerifyKey.getData()));

        // Success needs non-empty result data and a result code of 0.
        if (StringUtils.isEmpty(bleWriteVerifyKey.getResultData()) || 0 != bleWriteVerifyKey.getResult()) {
            callback.onBindVerify(false, "");
        } else {
            callback.onBindVerify(true, bleWriteVerifyKey.getResultData());
        }
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.d("ActivateComponent", "writeBindVerityData notify fail:" + exception.toString());
        // Reported like a rejected reply, with an empty result.
        callback.onBindVerify(false, "");
    }
}
