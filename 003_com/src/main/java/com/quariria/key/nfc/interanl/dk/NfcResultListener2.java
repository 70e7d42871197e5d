/*
 * Hands an asynchronous request's outcome back to a caller blocked on a shared lock. The outcome
 * is stored as a DkNfcResponse in slot 0 of the caller's array, and then every thread waiting on
 * that lock is woken.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener2 implements DisposeDataListener {
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener2(DkNfcResponse[] responseResult, Object lockObj) {
        responses = responseResult;
        lock = lockObj;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        responses[0] = new DkNfcResponse(0, response);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onFailure(OkHttpException reasonObj) {
        // The exception is dropped, so a failure is reported only as code 20000 with no server
        // result.
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
