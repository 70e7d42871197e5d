/*
 * Passes the result of a freeze or thaw request for a shared key on to the caller's
 * QuaririaCallback. A failure is logged and turned into a QuaririaException that carries the HTTP
 * error code and message. A success calls onSuccess without reading the response body.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * 冻结/解冻共享钥匙的结果监听
 */
final class FreezeThawListener implements DisposeDataListener {
    private QuaririaCallback callback;

    FreezeThawListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException ex) {
        LogUtils.e(this, "冻结/解冻钥匙失败："  + ex.toString());
        callback.onError(new QuaririaException(ex.getErrorCode(), ex.getErrorMessage()));
    }

    @Override
    public final void onSuccess(Object response) {
        LogUtils.d(this, "冻结/解冻钥匙成功！");
        callback.onSuccess();
    }
}
