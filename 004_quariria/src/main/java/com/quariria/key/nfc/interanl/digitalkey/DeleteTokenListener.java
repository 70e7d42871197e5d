/*
 * Wakes the NfcRequestHelper thread that is waiting for one request. Each callback first writes a
 * DkNfcResponse into slot 0 of the shared array, then calls notifyAll on the shared lock. Failure
 * yields (20000, null); success wraps the SimpleResponse as (0, response).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class DeleteTokenListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    /**
     * The same object the caller waits on; notifying any other object would leave the caller
     * blocked until its timeout.
     */
    private Object waitLock;

    DeleteTokenListener(DkNfcResponse[] responses, Object waitLock) {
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
