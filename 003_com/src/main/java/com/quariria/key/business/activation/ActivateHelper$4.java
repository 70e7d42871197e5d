package com.quariria.key.business.activation;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * Receives the vehicle's reply to the bind-activate frame.
 */
final class ActivateHelper$4 implements BleProtocolListener {
    private ActivateHelper.ResultCallback callback;

    ActivateHelper$4(ActivateHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Object state, BleWholeProtocol protocolBytes) {
        BleBindActivateResponse bleWriteActKey = (BleBindActivateResponse) state;
        LogUtils.d("ActivateComponent", "writeBindActivateData notify suc:" + ByteTools.hexBytes2String(bleWriteActKey.getData()));

        // Success needs both a non-empty activation result and a result code of 0.
        if (StringUtils.isEmpty(bleWriteActKey.getActiveBindResult())
                || 0 != bleWriteActKey.getResult()) {
            callback.onBindActivate(false, "");
        } else {
            // The activation result is passed on as actACK for verifyActivation.
            callback.onBindActivate(true, bleWriteActKey.getActiveBindResult());
        }
    }

    @Override
    public final void onFail(BleException exception) {
        LogUtils.d("ActivateComponent", "writeBindActivateData notify fail:" + exception.toString());
        // A notify failure is reported the same way as a rejected reply.
        callback.onBindActivate(false, "");
    }
}
