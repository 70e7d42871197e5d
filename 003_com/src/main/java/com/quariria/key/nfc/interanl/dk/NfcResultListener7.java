/*
 * Bridges a request callback to a thread waiting on a caller-supplied lock. Each outcome is placed
 * in slot 0 of the caller's array before notifyAll wakes the waiters.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener7 implements DisposeDataListener {
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener7(DkNfcResponse[] responseResult, Object lockObj) {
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
        // The exception is ignored; failure is always code 20000 with no server result, so the
        // caller cannot tell why the request failed.
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
