/*
 * Turns the HTTP outcome of the calibration request into fields on the shared FetchResult and
 * wakes the thread waiting in fetchCalibrateData. Each of the four paths sets a status: 3003 for a
 * transport failure, an empty body, an unusable body or a parse exception, and 0 for a usable
 * reply. Each path then sets done and calls notifyAll while holding the shared lock. Because done
 * is set first, a caller that reaches its wait only after the reply skips the wait.
 */
package com.quariria.key.business.calibrate.match;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.BleMatchDataBean;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 蓝牙标定数据请求结果监听器
 */
final class FetchResponseListener implements DisposeDataListener {
    private FetchRunnable runnable;

    FetchResponseListener(FetchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onFailure(OkHttpException okHttpException) {
        runnable.results[0].status = 3003;
        synchronized (runnable.lock) {
            runnable.done = true;
            runnable.lock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(final Object responseObj) {
        SimpleResponse mResponse = ((SimpleResponse) responseObj);
        String result = mResponse.getClearJson();

        LogUtils.d(this, "getBleCalibrateData result = " + result);
        // A null or empty clear JSON body gets the same 3003 as a transport failure.
        if (TextUtils.isEmpty(result)) {
            runnable.results[0].status = 3003;
            synchronized (runnable.lock) {
                runnable.done = true;
                runnable.lock.notifyAll();
            }
            return;
        }

        try {
            BleMatchDataBean dataBean = new Gson().fromJson(result
                    , BleMatchDataBean.class);
            // A reply that parses but has no non-empty signal value is also 3003, so status 0
            // always comes with a non-empty signalValue.
            if (dataBean != null && com.quariria.key.util.TextUtils.isNotEmpty(dataBean.getSignalVal())) {
                runnable.results[0].status = 0;
                runnable.results[0].signalValue = dataBean.getSignalVal();
                runnable.results[0].type = dataBean.getType();
            } else {
                runnable.results[0].status = 3003;
            }
        } catch (Exception e) {
            runnable.results[0].status = 3003;
        }
        synchronized (runnable.lock) {
            runnable.done = true;
            runnable.lock.notifyAll();
        }
    }
}
