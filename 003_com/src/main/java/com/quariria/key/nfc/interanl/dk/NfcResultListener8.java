/*
 * Returns a request's outcome to a waiting caller. The outcome is written as a DkNfcResponse to
 * index 0 of the caller's array, and then all threads waiting on the caller's lock are woken.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcResultListener8 implements DisposeDataListener{
    private DkNfcResponse[] responses;
    private Object lock;

    NfcResultListener8(DkNfcResponse[] responseResult, Object lockObj) {
        responses = responseResult;
        lock = lockObj;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        // The write happens before the notify, so a waiter woken by notifyAll reads the finished
        // result from index 0.
        responses[0] =new DkNfcResponse(0,response);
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
