/*
 * Returns the outcome of the NFC key info request to the waiting NfcRequestHelper call. Each
 * callback stores a DkNfcResponse in slot 0 of the shared array, then wakes all waiters on the
 * shared lock. Failure stores (20000, null). Success logs a line and stores (0, the
 * SimpleResponse).
 */
package com.quariria.key.nfc.interanl.digitalkey;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

final class NfcKeyInfoListener implements DisposeDataListener {

    private DkNfcResponse[] responses;
    private Object waitLock;

    /**
     * NFC钥匙信息请求回调
     */
    NfcKeyInfoListener(DkNfcResponse[] responses, Object waitLock) {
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
        SimpleResponse paramSimpleResponse = (SimpleResponse) paramObject;
        // The log line is written before the slot is filled, so it appears before the waiting
        // caller can resume.
        LogUtils.i(this, "get nfc key info success");
        responses[0] = new DkNfcResponse(0, paramSimpleResponse);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
