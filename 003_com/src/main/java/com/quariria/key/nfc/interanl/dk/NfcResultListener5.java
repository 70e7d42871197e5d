/*
 * Reports an asynchronous request's outcome to a caller waiting on a shared lock. The outcome is
 * stored in slot 0 of the caller's array, and all waiters are woken. On success, a fixed message
 * is logged first.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener5 implements DisposeDataListener {
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener5(DkNfcResponse[] responseResult, Object lockObj) {
        responses = responseResult;
        lock = lockObj;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        // Only a fixed message is logged here, not the response contents.
        LogUtils.i(this, "get nfc key info success");
        responses[0] = new DkNfcResponse(0, response);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onFailure(OkHttpException reasonObj) {
        // The failure reason is not kept; the caller sees only code 20000 and a null server
        // result.
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
