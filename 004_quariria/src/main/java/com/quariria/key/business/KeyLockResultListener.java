package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Turns the result of a freeze or unfreeze key request into a callback: any transport or server
 * error becomes an QuaririaException carrying the same code and message.
 */
final class KeyLockResultListener implements DisposeDataListener {

    private QuaririaCallback callback;

    KeyLockResultListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.e(this, "冻结/解冻钥匙失败：" + e.toString());
        callback.onError(new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }

    @Override
    public void onSuccess(Object obj) {
        LogUtils.d(this, "冻结/解冻钥匙成功！");
        callback.onSuccess();
    }
}
