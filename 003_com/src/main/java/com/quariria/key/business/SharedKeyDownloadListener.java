/*
 * First step of the shared-key download. It validates the server's key JSON, then calls
 * PkiCertDownloader.ensureCerts with a CertCheckCallback that holds this listener, the parsed bean
 * and a TaInfo. The callback field is package-visible so that CertCheckCallback can report the
 * final result or error through it. An empty body, a missing kpre or VIN, or a parse exception
 * each end with code 3003.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.installer.PkiCertDownloader;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;

import java.lang.reflect.Type;

final class SharedKeyDownloadListener implements DisposeDataListener {

    final QuaririaCallback callback;
    /**
     * Optional TaInfo from the caller; when it is null, a new one is created for each response.
     */
    private TaInfo keyInfo;

    SharedKeyDownloadListener(QuaririaCallback callback, TaInfo keyInfo) {
        this.callback = callback;
        this.keyInfo = keyInfo;
    }

    @Override
    public final void onFailure(OkHttpException exception) {
        // HTTP failures pass the transport's own error code through, while content problems below
        // use 3003.
        callback.onError(new QuaririaException(exception.getErrorCode()));
    }

    @Override
    public final void onSuccess(Object responseObj) {
        String json = ((SimpleResponse) responseObj).getClearJson();
        LogUtils.v(KeyBusiness.TAG, "获取分享钥匙信息结果：" + json);
        if (TextUtils.isEmpty(json)) {
            callback.onError(new QuaririaException(3003));
            return;
        }
        try {
            Type type = new SharedKeyBeanType().getType();
            Gson gson = new GsonBuilder().create();
            // A literal JSON null body parses to null, which the next check handles.
            SharedKeyKpreResponseBean keyInfoBean = gson.fromJson(json, type);
            if (keyInfoBean == null) {
                LogUtils.d(KeyBusiness.TAG, "下载分享钥匙失败: SharedKeyKpreResponseBean 为空");
                callback.onError(new QuaririaException(3003));
                return;
            }
            if (TextUtils.isEmpty(keyInfoBean.kpre)) {
                LogUtils.d(KeyBusiness.TAG, "下载分享钥匙失败: kpre 为空");
                callback.onError(new QuaririaException(3003));
                return;
            }
            if (TextUtils.isEmpty(keyInfoBean.vin)) {
                callback.onError(new QuaririaException(3003));
                LogUtils.d(KeyBusiness.TAG, "下载分享钥匙失败:Vin为空");
                return;
            }

            TaInfo taInfo = keyInfo != null ? keyInfo : new TaInfo();
            LogUtils.d(this, "check certs by vin:" + keyInfoBean.vin);
            // After this call, the result reaches callback only through CertCheckCallback.
            new PkiCertDownloader().ensureCerts(keyInfoBean.vin, new CertCheckCallback(this, keyInfoBean, taInfo));
        } catch (Exception e) {
            // Exceptions thrown synchronously by parsing or by ensureCerts are mapped to 3003.
            e.printStackTrace();
            callback.onError(new QuaririaException(3003));
        }
    }

}
