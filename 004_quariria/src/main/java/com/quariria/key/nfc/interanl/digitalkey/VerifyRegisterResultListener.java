/*
 * Reports the register-verification outcome to the thread blocked in NfcRequestHelper. Each
 * callback stores a DkNfcResponse in slot 0 of the shared one-element array and then notifies all
 * threads waiting on the shared lock. A failure stores (20000, null) and a success stores (0, the
 * SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class VerifyRegisterResultListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    VerifyRegisterResultListener(DkNfcResponse[] responses, Object waitLock) {
        this.responses = responses;
        this.waitLock = waitLock;
    }

    @Override
    public final void onFailure(OkHttpException paramOkHttpException) {
        responses[0] = new DkNfcResponse(20000, null);
        // notifyAll must be called while holding this monitor, which is why the block synchronizes
        // on the shared lock.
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
