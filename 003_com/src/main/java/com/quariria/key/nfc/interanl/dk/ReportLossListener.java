/*
 * Completes the wait in DkNfcRequester.reportLossNfcKey. It puts code 20000 with no body on
 * failure, or code 0 with the SimpleResponse on success, into slot 0 of the shared array, and then
 * calls notifyAll on the shared lock.
 */
package com.quariria.key.nfc.interanl.dk;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class ReportLossListener implements DisposeDataListener {

    private DkNfcResponse[] response;
    private Object lock;

    ReportLossListener(DkNfcResponse[] response, Object lock) {
        this.response = response;
        this.lock = lock;
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {

        response[0] = new DkNfcResponse(20000, null);
        // Both callbacks notify under the requester's lock, so a waiter that checked for null
        // under this lock cannot miss the wake-up.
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
