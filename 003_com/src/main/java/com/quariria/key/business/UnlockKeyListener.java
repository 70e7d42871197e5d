package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * Adapts the freeze/unfreeze HTTP result to an QuaririaCallback. Unlike the other listeners, it
 * keeps both the server's error code and its message.
 */
final class UnlockKeyListener implements DisposeDataListener {

    private QuaririaCallback callback = null;

    UnlockKeyListener(QuaririaCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException exception) {
        LogUtils.e(this, "冻结/解冻钥匙失败：" + exception.toString());
        callback.onError(new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
    }

    @Override
    public final void onSuccess(Object responseObj) {
        LogUtils.d(this, "冻结/解冻钥匙成功！");
        callback.onSuccess();
    }

}
