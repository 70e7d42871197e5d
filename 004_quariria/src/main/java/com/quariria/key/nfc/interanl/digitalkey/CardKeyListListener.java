/*
 * Relays one request's outcome to the thread in NfcRequestHelper that waits on the shared lock.
 * Each callback puts its DkNfcResponse in slot 0 of the shared array and then wakes all waiters.
 * On failure the slot gets (20000, null); on success it gets (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class CardKeyListListener implements DisposeDataListener {

    /**
     * Only index 0 is used; the caller created it empty and reads it once it wakes or times out.
     */
    private DkNfcResponse[] responses;
    private Object waitLock;

    CardKeyListListener(DkNfcResponse[] responses, Object waitLock) {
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
