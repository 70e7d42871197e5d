/*
 * Handles the reply to the background token request. Failures are only logged and leave init state
 * untouched; success restarts the 30-day offline window.
 */
package com.quariria.key.business;

import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 后台刷新authorization的callback
 *
 */
final class TokenRefreshListener implements DisposeDataListener {

    @Override
    public void onFailure(OkHttpException e) {
        // 不处理错误
        LogUtils.d(InitBusiness.class, "后台更新authorization失败 " + e.toString());
    }

    @Override
    public void onSuccess(Object responseObj) {
        LogUtils.d(InitBusiness.class, "后台更新authorization成功");

        // Only the current time is stored. The response object is not read.
        AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext())
                .setSdkTokenTime(System.currentTimeMillis())
                .onSave(InitBusiness.getContext());

    }
}
