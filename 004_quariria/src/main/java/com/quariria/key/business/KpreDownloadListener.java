/*
 * Handles the reply to a shared-key kpre download. It parses the clear JSON into a
 * SharedKeyKpreResponseBean through KpreResponseType and requires a non-empty kpre and vin. It
 * then asks CertCheckHelper to check certificates for that VIN and hands control to
 * CertCheckCallback. That callback reaches back through this listener's callback field to report
 * the final result. Every local failure, from an empty body to a parse exception, is reported as
 * 3003.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.query.cert.CertCheckHelper;
import com.quariria.key.security.cert.bean.CertInfo;

import java.lang.reflect.Type;

final class KpreDownloadListener implements DisposeDataListener {
    /**
     * Package-visible so that CertCheckCallback can report to the same caller.
     */
    final QuaririaCallback callback;
    /**
     * CertInfo passed to downloadKey. It may be null.
     */
    private CertInfo keyInfo;

    KpreDownloadListener(QuaririaCallback callback, CertInfo certInfo) {
        this.callback = callback;
        keyInfo = certInfo;
    }

    @Override
    public final void onFailure(final OkHttpException e) {
        // Only the HTTP error code is forwarded; the message is dropped.
        callback.onError(new QuaririaException(e.getErrorCode()));
    }

    @Override
    public final void onSuccess(final Object responseObj) {
        final SimpleResponse res = (SimpleResponse) responseObj;

        final String json = res.getClearJson();
        // Only the length is logged, never the key content.
        LogUtils.v(SecureKeyBusiness.logTag, "获取分享钥匙信息结果长度：" + (json == null ? 0 : json.length()));
        // A null or empty body is rejected before any parsing.
        if (TextUtils.isEmpty(json)) {
            callback.onError(new QuaririaException(3003));
            return;
        }
        try {
            final GsonBuilder gsonb = new GsonBuilder();
            final Gson gson = gsonb.create();
            final Type typeToken = new KpreResponseType().getType();
            final SharedKeyKpreResponseBean bean = gson.fromJson(json, typeToken);

            if (bean == null) {
                LogUtils.d(SecureKeyBusiness.logTag, "下载分享钥匙失败: SharedKeyKpreResponseBean 为空");
                callback.onError(new QuaririaException(3003));
                return;
            }
            if (TextUtils.isEmpty(bean.kpre)) {
                LogUtils.d(SecureKeyBusiness.logTag, "下载分享钥匙失败: kpre 为空");
                callback.onError(new QuaririaException(3003));
                return;
            }
            if (TextUtils.isEmpty(bean.vin)) {
                callback.onError(new QuaririaException(3003));
                LogUtils.d(SecureKeyBusiness.logTag, "下载分享钥匙失败:Vin为空");
                return;
            }
            // A caller-supplied CertInfo is reused so that CertCheckCallback fills certValue into
            // the caller's own object. Otherwise a fresh instance receives it.
            CertInfo certInfo = null;
            if (keyInfo != null) {
                certInfo = keyInfo;
            } else {
                certInfo = new CertInfo();
            }
            LogUtils.d(KpreDownloadListener.this, "check certs by vin:" + bean.vin);

            CertCheckHelper helper = new CertCheckHelper();
            // Nothing is reported here on success. The result arrives later from CertCheckCallback
            // or the certificate query it starts.
            helper.checkCerts(bean.vin, new CertCheckCallback(KpreDownloadListener.this, bean, certInfo));
        } catch (Exception e) {
            // Malformed JSON and any other exception thrown after the body is read end here.
            e.printStackTrace();

            callback.onError(new QuaririaException(3003));

        }

    }

}
