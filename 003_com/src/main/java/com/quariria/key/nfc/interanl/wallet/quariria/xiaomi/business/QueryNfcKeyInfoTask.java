/*
 * Reads the user's NFC key info on a background thread. Card status yields the dssn, KeyInfoQuery
 * loads the key for that dssn, and the result is returned attached to a code-0 response. A failure
 * in either step passes that step's code and message to the callback instead.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.CardStatusRequest;

public final class QueryNfcKeyInfoTask {
    private final String appId;
    private final String deviceId;
    private final String secretKey;
    private final String userId;
    private Thread worker;

    public QueryNfcKeyInfoTask(String userId, String appId, String secretKey, String deviceId) {
        this.userId = userId;
        this.appId = appId;
        this.secretKey = secretKey;
        this.deviceId = deviceId;
    }

    /**
     * Throws IllegalStateException while the previous query's worker is still alive; the callback
     * is called on the worker thread.
     */
    public final void queryKeyInfo(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState()
                != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running."
            );
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {

                CardStatusRequest cardStatusRequest = new CardStatusRequest(appId, secretKey, deviceId);
                Response cardStatusResponse = cardStatusRequest.send();
                if (!cardStatusResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(cardStatusResponse.getCode(), cardStatusResponse.getMessage()));
                    return;
                }

                // The dssn comes from the status result as a String and links the key lookup to
                // the card found by the status request.
                String dssn = (String) cardStatusResponse.getResult();
                KeyInfoQuery keyInfoQuery = new KeyInfoQuery(userId, dssn);
                Response keyInfoResponse = keyInfoQuery.getKeyInfo();
                if (!keyInfoResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(keyInfoResponse.isSuccess() ? 0 : keyInfoResponse.getCode(), keyInfoResponse.isSuccess() ? "success" : keyInfoResponse.getMessage()));
                    return;
                }

                NfcKeyInfo nfcKeyInfo = (NfcKeyInfo) keyInfoResponse.getResult();
                // Unlike the other tasks, a successful answer carries the NfcKeyInfo itself. It is
                // attached even when it reports no card, so callers must check it.
                NfcApiResponse response = new NfcApiResponse(0, "query succeed");
                response.setKeyInfo(nfcKeyInfo);
                callback.onResult(response);
            }
        });
        worker.start();
    }

}
