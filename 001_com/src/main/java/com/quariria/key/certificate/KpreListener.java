/*
 * Handles the server reply to the kpre download started for non-owner keys. It parses the JSON
 * into a KpreResponseBean, fills in a default when kpre is blank, and passes the value to
 * CertificateInfoGenerator.genFriendCertificateInfo, which completes the certificate flow. Any
 * failure is reported on the CertFlowCallback instead.
 */
package com.quariria.key.certificate;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.reflect.Type;

final class KpreListener implements DisposeDataListener {

    private CertificateInfoGenerator.CertFlowCallback callback;
    private String vin;

    KpreListener(CertificateInfoGenerator certificateInfoGenerator,
                 CertificateInfoGenerator.CertFlowCallback cerFlowListener, String vin) {
        this.callback = cerFlowListener;
        this.vin = vin;
    }

    @Override
    public final void onFailure(OkHttpException ex) {
        // Network failures forward the OkHttp error code unchanged.
        callback.onFailure(new QuaririaException(ex.getErrorCode()));
    }

    @Override
    public final void onSuccess(Object responseObj) {
        SimpleResponse res = (SimpleResponse) responseObj;
        String json = res.getClearJson();
        LogUtils.v(CertificateInfoGenerator.TAG, "获取非车主Kpre结果长度：" + (json == null ? 0 : json.length()));

        // An empty or null decrypted body is treated as a failure with code 3003 before any
        // parsing.
        if (TextUtils.isEmpty(json)) {
            callback.onFailure(new QuaririaException(3003));
            return;
        }
        try {
            Type type = new KpreResponseTypeToken().getType();
            KpreResponseBean obj = new GsonBuilder().create().fromJson(json, type);
            // A blank kpre is replaced by a fixed default, so the last field of the common name is
            // never empty.
            if (TextUtils.isEmpty(obj.kpre)) {
                obj.kpre = "000000000000";
                LogUtils.d(CertificateInfoGenerator.TAG, "分享钥匙KPRE为空，赋默认值:" + obj.kpre);
            }
            CertificateInfoGenerator.genFriendCertificateInfo(vin, obj.kpre, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(new QuaririaException(3003));
        }
    }
}
