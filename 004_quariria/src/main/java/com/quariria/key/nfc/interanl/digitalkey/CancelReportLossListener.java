/*
 * Completes one blocking call in NfcRequestHelper. Each callback writes a DkNfcResponse into slot
 * 0 of the caller's one-element array, then calls notifyAll on the caller's lock object. A failed
 * request yields (20000, null), and a successful one yields (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class CancelReportLossListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    CancelReportLossListener(DkNfcResponse[] responses, Object waitLock) {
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
        // A payload that is not a SimpleResponse makes this cast throw before the slot is written
        // or anyone is woken.
        SimpleResponse res = (SimpleResponse) paramObject;
        responses[0] = new DkNfcResponse(0, res);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
