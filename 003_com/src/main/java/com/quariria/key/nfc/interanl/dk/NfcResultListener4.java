/*
 * Turns request callbacks into a result that a blocked caller can read. Success becomes code 0
 * carrying the SimpleResponse, failure becomes code 20000, and either way the callback wakes all
 * waiters on the shared lock.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener4 implements DisposeDataListener {
    /**
     * This array is shared with the caller and only index 0 is written, so it needs at least one
     * element.
     */
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener4(DkNfcResponse[] responseResult, Object lockObj) {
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
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
