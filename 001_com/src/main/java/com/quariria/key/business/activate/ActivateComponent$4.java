package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.secure.ResDataCipher;
import com.quariria.key.tools.StringUtils;

/**
 * Failures report an empty signature together with an exception; success reports a null exception.
 */
final class ActivateComponent$4 implements DisposeDataListener {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$4(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object responseObj) {
        ActAuthResponse.DataBean dataBean = ((ActAuthResponse) responseObj).getData();

        if (null == dataBean) {
            callback.onAuthenticated(false, "", new QuaririaException(3003));
            return;
        }

        String resData = dataBean.getResData();

        // A missing data object, empty resData or empty signature all map to code 3003.
        if (StringUtils.isEmpty(resData)) {
            LogUtils.d("ActivateComponent", "认证失败：resDataCiphertext is null");
            callback.onAuthenticated(false, "", new QuaririaException(3003));
            return;
        }

        ResDataCipher resDataCipher = ResDataCipher.getInstance();
        // The payload must be decrypted before it is parsed as JSON for the signature.
        String signature = null;
        try {
            String resDataPlaintext = resDataCipher.decrypt(resData);

            ActAuthResponse.DataBean.ResDataBean resDataBean = new Gson().fromJson(resDataPlaintext, ActAuthResponse.DataBean.ResDataBean.class);
            if (resDataBean != null) {
                signature = resDataBean.getSignature();
            }
        } catch (Exception ex) {
            LogUtils.d("ActivateComponent", "认证失败：" + ex.getMessage());
        }

        if (StringUtils.isEmpty(signature)) {
            LogUtils.d("ActivateComponent", "认证失败：signature is null");
            callback.onAuthenticated(false, "", new QuaririaException(3003));
            return;
        }

        callback.onAuthenticated(true, signature, null);
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d("ActivateComponent", "认证失败：" + e.getErrorMessage());
        // HTTP failures pass through the transport's own error code and message instead of 3003.
        callback.onAuthenticated(false, "", new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }
}
