/*
 * Ends the online token path taken when no usable cached token exists. A failure clears enabled
 * and posts an error built from the HTTP error code. A success completes init the same way the
 * offline path does, then records the token time.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;

final class TokenRequestListener implements DisposeDataListener {

    private InitBusiness initBusiness;

    TokenRequestListener(InitBusiness business) {
        this.initBusiness = business;
    }

    @Override
    public void onFailure(OkHttpException e) {

        LogUtils.d(InitBusiness.class, "在线获取SDK Token失败," + e.toString());
        String msg = QuaririaErrorCode.getErrorCodeDes(e.getErrorCode());
        // The code's description from QuaririaErrorCode is used when one exists. Otherwise the
        // server's message is used.
        QuaririaException ie = new QuaririaException(e.getErrorCode(), TextUtils.isEmpty(msg) ? e.getErrorMessage() : msg);
        // Enabled is cleared before the error is posted, so a retry made from the error callback
        // is not dropped as already in progress.
        initBusiness.enableInit();
        initBusiness.postError(ie);
    }

    @Override
    public void onSuccess(Object responseObj) {
        LogUtils.d(InitBusiness.class, "在线获取SDK Token成功");

        // 1. 完成初始化状态的设置
        initBusiness.enableInit();
        // Enabled is cleared before ready is set. Because init checks ready first, any later call
        // reports success at once.
        AppStateCache.getInstance().setReady(true);

        new Thread(new StrategyInitTask(initBusiness)).start();

        // 依赖分析埋点
        AnalyticsReporter
                .getInstance()
                .reportEvent("001012001",
                        new AnalyticsValue()
                                .put("user_id", initBusiness.configuration.getUserId())
                                .put("state", 1).put("error_code", ""));

        initBusiness.postSuccess();

        // The token time is written after success is posted, starting the 30-day offline window
        // from now. The response object itself is not read.
        AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext())
                .setSdkTokenTime(System.currentTimeMillis())
                .onSave(InitBusiness.getContext());
    }

}
