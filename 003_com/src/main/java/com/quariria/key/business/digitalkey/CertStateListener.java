/*
 * Receives the HTTP reply to a certificate-state request, reduces it to one boolean in the result
 * array shared with its CertStateRequest, and wakes the thread waiting on that request's lock.
 * Each outcome, failure or reply, writes result[0] first and only then calls notifyAll while
 * holding the lock, so the caller blocked in KeyValidityChecker.checkCertStatus reads the value
 * once it resumes.
 */
package com.quariria.key.business.digitalkey;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

final class CertStateListener
        implements DisposeDataListener {
    private CertStateRequest request;

    CertStateListener(CertStateRequest request) {
        this.request = request;
    }

    @Override
    public final void onFailure(OkHttpException okHttpException) {
        // Error code 3100 is counted as a passed check (true); any other failure code gives false.
        if (okHttpException.getErrorCode() == 3100) {
            this.request.result[0] = true;
        } else {
            this.request.result[0] = false;
        }
        // notifyAll needs the lock, which checkCertStatus only releases once it is inside wait, so
        // this wake-up cannot be missed.
        synchronized (this.request.lock) {
            this.request.lock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        CertStateListener certStatusListener = this;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        String clearJson = simpleResponse.getClearJson();
        LogUtils.v(KeyValidityChecker.TAG, "获取证书状态结果：" + clearJson);
        // An empty body is reported as false and the waiting thread is woken at once.
        if (TextUtils.isEmpty(clearJson)) {
            certStatusListener.request.result[0] = false;
            synchronized (certStatusListener.request.lock) {
                certStatusListener.request.lock.notifyAll();
            }
        }
        try {
            Gson instance = new GsonBuilder().create();
            Type type = new CertStatusListType().getType();
            List list = instance.fromJson(clearJson, type);
            // Only the first entry decides: certStatus 1 gives false and any other value gives
            // true, so certStatus 2 gives true; an empty list also gives true.
            if (list.size() > 0) {
                certStatusListener.request.result[0] = ((CertStatusBean) list.get(0)).certStatus != 1;
            } else {
                certStatusListener.request.result[0] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            certStatusListener.request.result[0] = false;
        }
        synchronized (certStatusListener.request.lock) {
            certStatusListener.request.lock.notifyAll();
        }
    }
}
