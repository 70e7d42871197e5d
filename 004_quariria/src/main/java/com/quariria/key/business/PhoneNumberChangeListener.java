/*
 * Interprets the reply to a phone number change and reports through PhoneNumberManager's
 * internalCallback, so the manager can save the new number before the caller hears of success. The
 * clear JSON is parsed into a StatusBean and only status 1 counts as success. A null reply, empty
 * JSON or JSON that parses to null gives 3003; transport errors keep their code and message.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class PhoneNumberChangeListener implements DisposeDataListener {

    private PhoneNumberManager manager;

    PhoneNumberChangeListener(PhoneNumberManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(OkHttpException e) {
        int errorCode = e.getErrorCode();
        String errorMsg = e.getErrorMessage();
        // Errors also go through internalCallback, which forwards them only if the manager holds a
        // caller callback.
        manager.internalCallback.onError(new QuaririaException(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(Object obj) {

        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse == null || TextUtils.isEmpty(simpleResponse.getClearJson())) {
            manager.internalCallback.onError(new QuaririaException(3003));
            return;
        }

        LogUtils.d(PhoneNumberManager.class, "更换手机号码结果:" + simpleResponse.getClearJson());
        StatusBean timedKeySettingBean = new Gson().fromJson(simpleResponse.getClearJson(), StatusBean.class);
        //为null也是错误
        if (timedKeySettingBean == null) {
            manager.internalCallback.onError(new QuaririaException(3003));
            return;
        }

        //更换号码成功回调
        if (1 == timedKeySettingBean.getStatus()) {
            manager.internalCallback.onSuccess();
        } else {
            // Any status other than 1 is passed on as the error code itself, e.g. status 2 reaches
            // the caller as QuaririaException(2).
            manager.internalCallback.onError(new QuaririaException(timedKeySettingBean.getStatus()));
        }
    }
}
