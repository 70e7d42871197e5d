package com.quariria.key.certificate;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.d.a.a.O000000o;
import com.quariria.key.components.dependence.d.a.c.O0000Oo0;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;

/**
 * Reports per-chunk write progress; any write failure becomes error 3002 on the caller's callback.
 */
final class SendCertWriteCallback extends O0000Oo0 {

    private QuaririaCallback callback;

    SendCertWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
        LogUtils.d(VehicleCertSender.TAG,
                "send vehicle cert onWriteSuccess() current:" + current
                        + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
    }

    @Override
    public final void onWriteFailure(O000000o exception) {
        LogUtils.d(VehicleCertSender.TAG,
                "send vehicle cert onWriteFailure() exception:" + exception);
        // The underlying write exception is logged but not passed on; callers always see code
        // 3002.
        callback.onError(new QuaririaException(3002));
    }

}
