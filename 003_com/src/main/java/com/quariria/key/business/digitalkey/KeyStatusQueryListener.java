/*
 * Receives the key-status reply for a KeyStatusQueryTask and writes the outcome into the task's
 * shared KeyStatusResponse. It then calls notifyAll on the task's lock to wake the thread blocked
 * in DigitalKeyManager.queryKeyStatus. Both callbacks end by notifying, so the waiting caller is
 * released on failure as well as on success.
 */
package com.quariria.key.business.digitalkey;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.components.implementation.log.LogUtils;

final class KeyStatusQueryListener implements DisposeDataListener {
    private KeyStatusQueryTask task;

    KeyStatusQueryListener(KeyStatusQueryTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d("DigitalKeyManager", "get server key status failure, the error code is " + e.getErrorCode());
        // On failure only the error code is set, and keyStatusBean keeps whatever value the
        // response already held.
        task.response.setErrorCode(e.getErrorCode());
        synchronized (task.lock) {
            task.lock.notifyAll();
        }
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        String result = response.getClearJson();
        LogUtils.d("DigitalKeyManager", "get server key status result:" + result);
        KeyStatusBean keyStatusBean = null;
        // A parse exception leaves keyStatusBean null while errorCode is still set to 0 below. A
        // blank reply also gives a null bean through Gson.
        try {
            Gson gson = new Gson();
            keyStatusBean = gson.fromJson(result, KeyStatusBean.class);
        } catch (Exception e) {
            LogUtils.e("DigitalKeyManager", "转换KeyStatusBean出错" + e.toString());
        }
        // Both fields are written before the synchronized block. The waiter reads them only after
        // it reacquires the same lock, so the writes are visible to it.
        task.response.setKeyStatusBean(keyStatusBean);
        task.response.setErrorCode(0);
        synchronized (task.lock) {
            task.lock.notifyAll();
        }
    }
}
