/*
 * Passes the result of an asynchronous request back to a waiting thread. It writes a DkNfcResponse
 * into index 0 of a caller-owned array, then calls notifyAll on the caller's lock object.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener3 implements DisposeDataListener {
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener3(DkNfcResponse[] responseResult, Object lockObj) {
        responses = responseResult;
        lock = lockObj;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        // The slot is written before the notify, so a thread woken by notifyAll already finds the
        // result at index 0.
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
