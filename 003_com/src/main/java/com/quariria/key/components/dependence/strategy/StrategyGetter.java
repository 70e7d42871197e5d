package com.quariria.key.components.dependence.strategy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetStrategyRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * Fetches {@link StrategyBean} from the remote collect service.
 */
public final class StrategyGetter {

    /**
     * Receives the downloaded strategy, or an empty bean when none is available.
     */
    public interface StrategyCallback {
        void onStrategyLoaded(@NonNull StrategyBean strategyBean);
    }

    /**
     * Downloads the strategy and delivers it to the callback.
     *
     * @param strategyUrl passed to the strategy request; an empty value skips network traffic and
     *                    returns an empty bean directly.
     * @param callback    must not be {@code null}; even error paths trigger delivery of
     *                    an empty {@link StrategyBean}.
     */
    public final void requestStrategy(String strategyUrl, @NonNull StrategyCallback callback) {
        // A null or empty URL calls back synchronously, before this method returns, with no
        // request made.
        if (TextUtils.isEmpty(strategyUrl)) {
            callback.onStrategyLoaded(new StrategyBean());
            return;
        }
        GetStrategyRequest request = new GetStrategyRequest(strategyUrl);
        RequestCenter.getStrategy(request, new DisposeDataListener() {
            @Override
            public final void onSuccess(Object object) {
                // Assumes the listener always delivers a SimpleResponse; any other type would
                // throw ClassCastException here, outside the try block.
                SimpleResponse response = (SimpleResponse) object;
                String strategyJson = response.getClearJson();
                StrategyBean defaultsIfParseFails;
                LogUtils.v("DMStrategyGetter", strategyJson);
                if (TextUtils.isEmpty(strategyJson)) {
                    // Empty JSON means no strategy was returned; deliver an empty bean.
                    callback.onStrategyLoaded(new StrategyBean());
                    return;
                }
                // Every path below delivers exactly one callback, so callers can rely on
                // onStrategyLoaded firing once per request.
                try {
                    StrategyBean strategyBean =
                            new Gson().fromJson(strategyJson, StrategyBean.class);
                    // Gson returns null for JSON such as the literal "null", so this branch falls
                    // back to an empty bean instead of passing null to the @NonNull callback.
                    if (strategyBean != null) {
                        callback.onStrategyLoaded(strategyBean);
                    } else {
                        defaultsIfParseFails = new StrategyBean();
                        callback.onStrategyLoaded(defaultsIfParseFails);
                    }
                } catch (Exception e) {
                    defaultsIfParseFails = new StrategyBean();
                    callback.onStrategyLoaded(defaultsIfParseFails);
                    LogUtils.v(this, "埋点策略更新失败 ：" + e.getMessage());
                }
            }

            @Override
            public final void onFailure(OkHttpException okHttpException) {
                // Network failures are reported as an empty bean, not an error, so callers cannot
                // tell failure from "no strategy".
                callback.onStrategyLoaded(new StrategyBean());
                LogUtils.v(this, "fail to get strategy data " + okHttpException.getErrorMessage());
            }
        });
    }
}
