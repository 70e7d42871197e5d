/*
 * Hands the result of one asynchronous request back to the NfcRequestHelper method waiting for it.
 * Each callback stores a DkNfcResponse in slot 0 of the shared one-element array, then wakes every
 * thread waiting on the shared lock. A failure stores (20000, null) and a success stores (0, the
 * SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class BusinessIdListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    BusinessIdListener(DkNfcResponse[] responses, Object waitLock) {
        this.responses = responses;
        this.waitLock = waitLock;
    }

    @Override
    public final void onFailure(OkHttpException paramOkHttpException) {
        // The slot is filled before the notify, so a caller that checks it after this point finds
        // a value and does not wait.
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object paramObject) {
        SimpleResponse res = (SimpleResponse) paramObject;
        responses[0] = new DkNfcResponse(0, res);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
