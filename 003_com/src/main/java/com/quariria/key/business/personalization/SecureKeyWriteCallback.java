/*
 * Adapts the result of a PKI profile write from PersonalizationManager2 to the caller's
 * QuaririaCallback. sendProfilesToBle uses it when the vehicle's secure key policy is 2. It logs
 * the outcome and wraps any BusinessException.
 */
package com.quariria.key.business.personalization;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * 设置个性化情况的回调
 */
final class SecureKeyWriteCallback extends PersonalizationManager2.ResultCallback {
    /**
     * Set once in the constructor; receives exactly one outcome per onResult call.
     */
    private QuaririaCallback callback;

    SecureKeyWriteCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    /**
     * On failure the BusinessException is wrapped so the caller always sees an QuaririaException.
     */
    @Override
    public void onResult(boolean success, BusinessException e) {
        LogUtils.d(PersonalizationManager.class, "写个性化设置的结果 " + success);
        //接口调用后的回调
        if (success) {
            callback.onSuccess();
        } else {
            callback.onError(new QuaririaException(e));
        }
    }
}
