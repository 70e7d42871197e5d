/*
 * Handles the reply to the ROOT/OEM request for types 1-3. It parses the JSON list, moves the
 * first type 1 item to the front and installs the list in that order. Empty text, a null list or
 * any exception becomes error 3003, with the exception's message when there is one. HTTP failures
 * are logged and passed on with their OkHttp code.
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
import java.util.Collections;
import java.util.List;

final class RootOemCertListener implements DisposeDataListener {
    private QuaririaCallback callback;
    private String vehicleId;

    RootOemCertListener(QuaririaCallback callback, String vehicleId) {
        this.callback = callback;
        this.vehicleId = vehicleId;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.e("PKICertDownloader", e.toString());
        QuaririaException quaririaException = new QuaririaException(e.getErrorCode(), e.toString());
        callback.onError(quaririaException);
    }

    @Override
    public void onSuccess(Object response) {
        SimpleResponse simpleResponse = (SimpleResponse) response;
        String resultJson = simpleResponse.getClearJson();
        LogUtils.v("PKICertDownloader", "VEHICLE-OEM、ROOT 证书初始化下载结果：" + resultJson);
        // 证书类型 VEHICLE_OEM, ROOT
        if (TextUtils.isEmpty(resultJson)) {
            callback.onError(new QuaririaException(3003));
            return;
        }

        try {
            CertListTypeToken token = new CertListTypeToken();
            Type type = token.getType();
            Gson gson = new GsonBuilder().create();
            List<CertItemBean> certItems = gson.fromJson(resultJson, type);
            if (certItems == null) {
                callback.onError(new QuaririaException(3003));
                return;
            }

            // 将证书类型为1的证书移到首位
            int sort = 0;
            // Finds the index of the first type 1 item; if there is none, or it is already first,
            // sort stays 0 and nothing moves. For example, types [2, 3, 1] give sort 2, and the
            // swap yields [1, 3, 2], so ROOT is stored before the OEM certificates.
            for (int i = 0; i < certItems.size(); i++) {
                CertItemBean certItemBean = certItems.get(i);
                if (certItemBean.getCertType() == 1) {
                    sort = i;
                    break;
                }
            }

            if (sort < certItems.size() && sort != 0) {
                Collections.swap(certItems, sort, 0);
            }

            // An empty list installs nothing and succeeds.
            CertInstaller.install(vehicleId, certItems, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new QuaririaException(3003, e.getMessage()));
        }
    }
}
