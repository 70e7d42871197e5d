/*
 * Turns the server reply to an activation authentication request into a single onAuthResult call
 * carrying success, a signature and an exception. A transport failure passes on the HTTP error
 * code and message. A reply succeeds only if it has a data block and a non-empty resData that
 * Resolver can decrypt and Gson can parse into a non-empty signature. Every other reply reports
 * false, an empty string and code 3003.
 */
package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.Resolver;
import com.quariria.key.tools.StringUtils;

final class AuthListener implements DisposeDataListener {

    private ActivateComponent.ActivateResultListener listener;

    AuthListener(ActivateComponent.ActivateResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d("ActivateComponent", "认证失败：" + e.getErrorMessage());
        // Unlike the checks in onSuccess, this path keeps the HTTP layer's own error code instead
        // of using 3003.
        listener.onAuthResult(false, "", new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }

    @Override
    public void onSuccess(Object responseObj) {
        ActAuthResponse response = (ActAuthResponse) responseObj;

        ActAuthResponse.DataBean data = response.getData();

        if (data == null) {
            listener.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }

        String resDataCiphertext = data.getResData();

        if (StringUtils.isEmpty(resDataCiphertext)) {
            LogUtils.d("ActivateComponent", "认证失败：resDataCiphertext is null");
            listener.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }

        String verifyCode;
        try {
            // Decryption here uses Resolver, while requestVerify uses CryptoHelper. A throw from
            // decrypting, parsing or a null parse result ends in the catch.
            String resDataPlaintext = Resolver.getInstance().decrypt(resDataCiphertext);

            ActAuthResponse.DataBean.ResDataBean resData = new Gson().fromJson(resDataPlaintext, ActAuthResponse.DataBean.ResDataBean.class);

            verifyCode = resData.getSignature();
        } catch (Exception ex) {
            LogUtils.d("ActivateComponent", "认证失败：" + ex.getMessage());
            listener.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            LogUtils.d("ActivateComponent", "认证失败：signature is null");
            listener.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }

        // The signature itself is the message, with a null exception.
        listener.onAuthResult(true, verifyCode, null);

    }
}
