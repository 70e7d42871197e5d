/*
 * Handles the reply to the SE-ROOT CSR request. The JSON is parsed as one CertItemBean, wrapped in
 * a one-item list and installed through CertInstaller, which reports to the callback.
 */
package com.quariria.key.certificate;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class RootSeCertListener implements DisposeDataListener {
    private QuaririaCallback callback;
    private String vehicleId;

    RootSeCertListener(QuaririaCallback callback, String vehicleId) {
        this.callback = callback;
        this.vehicleId = vehicleId;
    }

    @Override
    public void onFailure(OkHttpException e) {
        // HTTP failures keep the OkHttp error code and text.
        e.printStackTrace();
        QuaririaException quaririaException = new QuaririaException(e.getErrorCode(), e.toString());
        callback.onError(quaririaException);
    }

    @Override
    public void onSuccess(Object response) {
        SimpleResponse simpleResponse = (SimpleResponse) response;
        String resultJson = simpleResponse.getClearJson();
        LogUtils.v("PKICertDownloader", "SE-ROOT证书初始化下载结果：" + resultJson);
        // 证书类型 SE-ROOT
        if (TextUtils.isEmpty(resultJson)) {
            // Empty or null text stops here with error 3003 before any parsing.
            callback.onError(new QuaririaException(3003));
            return;
        }

        try {
            CertItemTypeToken cetTypeToken = new CertItemTypeToken();
            Type type = cetTypeToken.getType();

            Gson gson = new GsonBuilder().create();

            // Unlike the ROOT/OEM reply, this one is a single object, not a list. A parse
            // exception becomes error 3003 carrying its message.
            CertItemBean certItem = gson.fromJson(resultJson, type);
            List<CertItemBean> certItemBeanList = new ArrayList<>();
            // Wrapping lets the single certificate go through the same list-based install the
            // other listeners use.
            certItemBeanList.add(certItem);
            CertInstaller.install(vehicleId, certItemBeanList, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new QuaririaException(3003, e.getMessage()));
        }
    }
}
