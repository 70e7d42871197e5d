/*
 * Passes the report-loss result back to the NfcRequestHelper thread waiting on the shared lock.
 * Each callback writes a DkNfcResponse into slot 0 of the shared array, then calls notifyAll. A
 * failure stores (20000, null); a success stores (0, the SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class ReportLossKeyListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    ReportLossKeyListener(DkNfcResponse[] responses, Object waitLock) {
        this.responses = responses;
        this.waitLock = waitLock;
    }

    @Override
    public final void onFailure(OkHttpException paramOkHttpException) {
        // Writing before notifying means a caller that reaches its null check afterwards skips the
        // wait entirely.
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
