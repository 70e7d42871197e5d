/*
 * Delivers a request's outcome to a blocked caller. It stores a DkNfcResponse at index 0 of the
 * shared array and then wakes every thread waiting on the shared lock object.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener6 implements DisposeDataListener {
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener6(DkNfcResponse[] responseResult, Object lockObj) {
        responses = responseResult;
        lock = lockObj;
    }

    @Override
    public void onSuccess(Object responseObj) {
        // The cast fails with a ClassCastException if the callback delivers anything other than a
        // SimpleResponse.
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
