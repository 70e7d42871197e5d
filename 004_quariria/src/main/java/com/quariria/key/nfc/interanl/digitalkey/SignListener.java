/*
 * Hands the sign request's result to the waiting NfcRequestHelper call. Each callback places a
 * DkNfcResponse in slot 0 of the shared one-element array, then wakes every waiter on the shared
 * lock. Failure yields (20000, null); success yields (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class SignListener implements DisposeDataListener {

    /**
     * Owned by the caller, who created it empty and reads index 0 after waking or timing out.
     */
    private DkNfcResponse[] responses;
    private Object waitLock;

    SignListener(DkNfcResponse[] responses, Object waitLock) {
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
        SimpleResponse res = (SimpleResponse) paramObject;
        responses[0] = new DkNfcResponse(0, res);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
