/*
 * Receives the reply to a certificate status request, writes a boolean verdict into the waiting
 * task's shared result array, and then wakes the thread that is blocked on the task's lock. A
 * failure with error code 3100 yields true, and any other failure yields false. On success, the
 * cleartext JSON is parsed as a list of status beans. The first bean's certStatus decides the
 * verdict, and an empty list yields true.
 */
package com.quariria.key.business.localkey;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

final class CertStateListener implements DisposeDataListener {

    /**
     * The task is held only for its result array and lock, which fetchCertStatus reads after it is
     * woken.
     */
    private CertStateTask task;

    CertStateListener(CertStateTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(OkHttpException obj) {
        if (obj.getErrorCode() == 3100) {
            task.result[0] = true;
        } else {
            task.result[0] = false;
        }
        // The verdict is written before notifyAll, so the woken caller reads the final value.
        synchronized (task.lock) {
            task.lock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        String result = response.getClearJson();

        LogUtils.v(KeyValidityChecker.TAG, "获取证书状态结果：" + result);
        if (TextUtils.isEmpty(result)) {
            task.result[0] = false;
            synchronized (task.lock) {
                task.lock.notifyAll();
            }
        }

        try {
            Type listType = new CertStatusListToken().getType();
            List<CertStatusBean> certStatusList =
                    new GsonBuilder().create().fromJson(result, listType);
            if (certStatusList.size() > 0) {
                CertStatusBean statusBean = certStatusList.get(0);
                // For example, a certStatus of 1 gives false, and any other value such as 0 or 2
                // gives true.
                task.result[0] = statusBean.certStatus != 1;
            } else {
                task.result[0] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.result[0] = false;
        }

        synchronized (task.lock) {
            task.lock.notifyAll();
        }
    }
}
