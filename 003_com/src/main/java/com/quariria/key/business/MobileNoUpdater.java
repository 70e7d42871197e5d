/*
 * Changes the account's mobile number on the server and, on success, updates the locally cached
 * account and the analytics telephone value. A single shared instance keeps the pending number and
 * the caller's callback between the request and its asynchronous response. Every outcome goes
 * through internalCallback, which refreshes the cache only on success and then forwards to the
 * caller. A response counts as a success only when its decrypted JSON parses to a StatusBean with
 * status 1.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsOps;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RepAccountRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

import com.google.gson.Gson;

/**
 * <p>com.quariria.key.business.MobileNoUpdater</p>
 * Description:更换手机号码
 */
public class MobileNoUpdater {

    /**
     * Set at the start of each call and read when the server response arrives; a second call
     * before that overwrites it.
     */
    private String pendingPhone;

    private QuaririaCallback callback;

    private static MobileNoUpdater instance = new MobileNoUpdater();

    private MobileNoUpdater() {}

    /**
     * get instance
     *
     * @return MobileNoUpdater
     */
    public static MobileNoUpdater getInstance() {
        return instance;
    }


    /**
     * The single route for both results: the cache is written only on success, and both outcomes
     * are forwarded to the caller's callback if one was given.
     */
    QuaririaCallback internalCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {

            // refresh cache
            if (!TextUtils.isEmpty(pendingPhone)) {
                // Saved with the application context, so the update does not depend on any
                // caller's context.
                AccountCache.getInstance().setPhoneNumber(pendingPhone).onSave(InitBusiness.getAppContext());
                AnalyticsOps.setTelephone(pendingPhone);
            }
            if (null != callback) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(QuaririaException e) {
            if (null != callback) {
                callback.onError(e);
            }
        }
    };

    /**
     * 更换手机号码
     *
     * @param newPhone 手机号码
     */
    public final void changeMobileNo(String token, String newPhone, final QuaririaCallback callback) {
        // Stored before the checks so that even the early errors reach the caller through
        // internalCallback.
        pendingPhone = newPhone;
        this.callback = callback;
        // Error 1010 is reported while initialization has not succeeded, before any argument is
        // checked.
        if (!InitBusiness.isInitSuccess()) {
            internalCallback.onError(new QuaririaException(1010));
            return;
        }

        // 检查参数
        if (StringUtils.isEmpty(newPhone)) {
            // An empty number is rejected with 3000 and no request is sent.
            internalCallback.onError(new QuaririaException(3000));
            return;
        }
        RepAccountRequest request = new RepAccountRequest(newPhone, token);

        RequestCenter.replaceMobileNo(request, new DisposeDataListener() {
            @Override
            public void onFailure(OkHttpException e) {
                // Network failures keep the server's code and message.
                internalCallback.onError(new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
            }

            @Override
            public void onSuccess(Object responseObj) {
                SimpleResponse response = (SimpleResponse) responseObj;
                // A missing response or empty JSON gives 3003, as does JSON that parses to null.
                if (response != null && !TextUtils.isEmpty(response.getClearJson())) {
                    LogUtils.d(MobileNoUpdater.class, "更换手机号码结果:" + response.getClearJson());
                    StatusBean bean = new Gson().fromJson(response.getClearJson(), StatusBean.class);

                    if (bean == null) {
                        internalCallback.onError(new QuaririaException(3003));
                        return;
                    }
                    if (1 == bean.getStatus()) {
                        internalCallback.onSuccess();
                    } else {
                        // Any status other than 1 is passed to the caller as the error code
                        // itself.
                        internalCallback.onError(new QuaririaException(bean.getStatus()));
                    }
                } else {
                    internalCallback.onError(new QuaririaException(3003));
                }
            }
        });
    }
}
