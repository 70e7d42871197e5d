/*
 * Handles the asynchronous KPRE download for a non-owner key and turns its reply into either a
 * friend certificate or an error on the CertificateCallback. Network failures keep the HTTP error
 * code, while an empty reply or anything thrown while parsing or building gives 3003.
 */
package com.quariria.key.cert.installer;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.reflect.Type;

final class KpreDownloadListener implements DisposeDataListener {
    
    /**
     * Kept from construction so the asynchronous reply reaches the caller of fetchCertificateInfo
     * with the same vin.
     */
    private CertificateFetcher.CertificateCallback callback;
    
    private String vin;
    
    KpreDownloadListener(CertificateFetcher certFetcher, CertificateFetcher.CertificateCallback callback, String vin) {
        this.callback = callback;
        this.vin = vin;
    }
    
    @Override
    public final void onFailure(OkHttpException error) {
        this.callback.onCertificateFailed(new QuaririaException(error.getErrorCode()));
    }
    
    @Override
    public final void onSuccess(Object response) {
        // The response is cast to SimpleResponse, and getClearJson supplies the JSON text that is
        // parsed below.
        SimpleResponse rawResponse = (com.quariria.key.components.implementation.http.response.SimpleResponse)response;
        String kpreResponse = rawResponse.getClearJson();
        // Logs only the length of the decrypted reply, not the KPRE.
        LogUtils.v(CertificateFetcher.TAG, "获取非车主Kpre结果长度：" + (kpreResponse == null ? 0 : kpreResponse.length()));
        if (TextUtils.isEmpty(kpreResponse)) {
            this.callback.onCertificateFailed(new QuaririaException(3003));
        } else {
            try {
                Type type = new KpreResponseTypeToken().getType();
                KpreResponseBean kpreBean = (KpreResponseBean)(new GsonBuilder().create())
                        .fromJson(kpreResponse, type);
                // A missing or empty kpre is replaced with twelve zero characters so the session
                // key keeps its last field; for example, vin VIN1 then ends in VIN1.000000000000.
                if (TextUtils.isEmpty(kpreBean.kpre)) {
                    kpreBean.kpre = "000000000000";
                    LogUtils.d(CertificateFetcher.TAG, "分享钥匙KPRE为空，赋默认值:" + kpreBean.kpre);
                }
                CertificateFetcher.buildFriendCertificate(this.vin, kpreBean.kpre, this.callback);
            } catch (Exception e) {
                e.printStackTrace();
                // Gson syntax errors and a too-short device id in buildFriendCertificate both end
                // here as 3003.
                this.callback.onCertificateFailed(new QuaririaException(3003));
            }
        }
        
    }
}
