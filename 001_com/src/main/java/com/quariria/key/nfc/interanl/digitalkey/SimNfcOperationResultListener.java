/*
 * Returns the result of one NfcKeyClient.querySimNfcOperationResult request to its blocked caller.
 * Each callback stores a DkNfcResponse in slot 0 of the shared array, then notifies all threads
 * waiting on the shared lock.
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class SimNfcOperationResultListener implements DisposeDataListener {
    private DkNfcResponse[] res;
    private Object obj;

    SimNfcOperationResultListener(DkNfcResponse[] dkResponses, Object obj) {
        this.res = dkResponses;
        this.obj = obj;
    }

    @Override
    public final void onFailure(OkHttpException reason) {
        res[0] = new DkNfcResponse(20000, null);
        // Calling notifyAll outside obj's monitor would throw IllegalMonitorStateException, so the
        // notify is wrapped in synchronized.
        synchronized (obj) {
            obj.notifyAll();
        }
    }

    @Override
    public final void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        res[0] = new DkNfcResponse(0, response);
        synchronized (obj) {
            obj.notifyAll();
        }
    }
}
