/*
 * Receives the MTU negotiation outcome for one MtuSetter and turns it into a result on that
 * setter's callback. A failure first asks the setter to retry, and failure is reported with code
 * 4015 only when no retry is made; success reports code 0.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleMtuChangedCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MtuNegotiationCallback extends BleMtuChangedCallback {

    private MtuSetter setter;

    MtuNegotiationCallback(MtuSetter setter) {
        this.setter = setter;
    }

    @Override
    public final void onSetMTUFailure(BleException exception) {
        LogUtils.d("BleMTUSetter", "onSetMTUFailure, exception:" + exception);
        // True means a retry was scheduled, so this failure is not reported yet.
        if (MtuSetter.retryNegotiation(setter)) {
            LogUtils.d("BleMTUSetter", "协商MTU失败，重试一次");
            return;
        }

        LogUtils.d("BleMTUSetter", "协商MTU失败，返回结果");
        setter.getCallback().onResult(false, new QuaririaException(4015));
    }

    @Override
    public final void onMtuChanged(int mtu) {
        LogUtils.i("BleMTUSetter", "MTU协商完成 mtu:" + mtu);
        setter.getCallback().onResult(true, new QuaririaException(0));
    }

}
