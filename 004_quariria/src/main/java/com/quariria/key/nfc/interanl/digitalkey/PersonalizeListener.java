/*
 * Finishes the blocking personalize call in NfcRequestHelper. Each callback stores a DkNfcResponse
 * in slot 0 of the shared one-element array, then wakes all threads waiting on the shared lock.
 * Failure gives (20000, null) and success gives (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class PersonalizeListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    PersonalizeListener(DkNfcResponse[] responses, Object waitLock) {
        this.responses = responses;
        this.waitLock = waitLock;
    }

    @Override
    public final void onFailure(OkHttpException paramOkHttpException) {
        responses[0] = new DkNfcResponse(20000, null);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object paramObject) {
        // A payload that is not a SimpleResponse makes this cast throw, leaving the slot empty and
        // the caller waiting until its timeout.
        SimpleResponse res = (SimpleResponse) paramObject;
        responses[0] = new DkNfcResponse(0, res);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
