package com.quariria.key.business.activation;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

/**
 * Handles the auth response; every failure path reports an empty signature.
 */
final class ActivateHelper$1 implements DisposeDataListener {
    private ActivateHelper.ResultCallback callback;

    ActivateHelper$1(ActivateHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {
        LogUtils.d("ActivateComponent", "认证失败：" + failureEvent.getErrorMessage());
        // Transport failures keep the HTTP error code and message; the other failures below use
        // code 3003.
        callback.onAuthResult(false, "", new QuaririaException(failureEvent.getErrorCode(), failureEvent.getErrorMessage()));
    }

    @Override
    public final void onSuccess(Object reasonObj) {
        ActAuthResponse actAuthResponse = (ActAuthResponse) reasonObj;
        ActAuthResponse.DataBean data = actAuthResponse.getData();
        if (data == null) {
            // A missing data block is reported as 3003 without logging.
            callback.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }
        String resDataCiphertext = data.getResData();
        if (StringUtils.isEmpty(resDataCiphertext)) {
            LogUtils.d("ActivateComponent", "认证失败：resDataCiphertext is null");
            callback.onAuthResult(false, "", new QuaririaException(3003));
            return;
        }

        // The payload is encrypted; it must be decrypted before Gson can parse the signature out
        // of it.
        String signature = null;
        try {
            String actAuthInfo = CryptoHelper.getInstance().decrypt(resDataCiphertext);
            ActAuthResponse.DataBean.ResDataBean decryptActBodyBean = new Gson().fromJson(actAuthInfo, ActAuthResponse.DataBean.ResDataBean.class);
            if (decryptActBodyBean != null) {
                signature = decryptActBodyBean.getSignature();
            }
        } catch (Exception e) {
            LogUtils.d("ActivateComponent", "认证失败：" + e.getMessage());
        }
        if (StringUtils.isEmpty(signature)) {
            LogUtils.d("ActivateComponent", "认证失败：signature is null");
            callback.onAuthResult(false, "",
                    new QuaririaException(3003));
            return;
        }
        // Success is the only path that passes a null exception.
        callback.onAuthResult(true, signature, null);
    }
}
