/*
 * Completes the wait in DkNfcRequester.requestSignData by writing into slot 0 of the shared array,
 * code 20000 with no body on failure or code 0 with the SimpleResponse on success, and then waking
 * every thread waiting on the shared lock.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class SignDataListener implements DisposeDataListener {

    private DkNfcResponse[] response;
    private Object lock;

    SignDataListener(DkNfcResponse[] response, Object lock) {
        this.response = response;
        this.lock = lock;
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {

        response[0] = new DkNfcResponse(20000, null);
        // The write happens outside the lock, yet the waiter sees it because it reads the slot
        // only after reacquiring this lock.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object responseObj) {

        SimpleResponse result = (SimpleResponse)responseObj;
        response[0] = new DkNfcResponse(0, result);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
