/*
 * Receives BleClient's MTU outcome for one MtuSetter and turns it into that setter's MtuCallback
 * result. A failure first asks the setter to schedule a retry, and only when retryLater returns
 * false is the callback given false with 4015. Success reports true with code 0; the negotiated
 * mtu appears only in the log.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.components.dependence.ble.core.callback.MtuCallbackBase;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MtuSetterListener extends MtuCallbackBase {
    private MtuSetter setter;

    MtuSetterListener(MtuSetter setter) {
        this.setter = setter;
    }

    @Override
    public final void onMtuFailure(WriteError error) {
        LogUtils.d("BleMTUSetter", "onSetMTUFailure, exception:" + error);
        boolean status = this.setter.retryLater();


        if (status) {
            LogUtils.d("BleMTUSetter", "协商MTU失败，重试一次");
        } else {
            LogUtils.d("BleMTUSetter", "协商MTU失败，返回结果");
            this.setter.getCallback().onResult(false, new QuaririaException(4015));
        }
    }

    @Override
    public final void onMtuSuccess(int mtu) {
        LogUtils.i("BleMTUSetter", "MTU协商完成 mtu:" + String.valueOf(mtu));
        this.setter.getCallback().onResult(true, new QuaririaException(0));
    }
}
