/*
 * Delivers one request result to a blocked NfcRequestHelper call. Each callback stores a
 * DkNfcResponse in slot 0 of the shared one-element array and then notifies every thread waiting
 * on the shared lock. A failure gives (20000, null) and a success gives (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class DeleteSimNfcKeyListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    DeleteSimNfcKeyListener(DkNfcResponse[] responses, Object waitLock) {
        this.responses = responses;
        this.waitLock = waitLock;
    }

    @Override
    public final void onFailure(OkHttpException paramOkHttpException) {
        responses[0] = new DkNfcResponse(20000, null);
        // notifyAll is only legal while holding the monitor, hence the synchronized block around
        // it.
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
