/*
 * Asks the wallet API, by operation name, for the issue state of one card and hands the answer to
 * the caller's callback. The card code is stored in a parameter map when the task is built.
 * execute() runs the query on a new background thread and returns immediately, so the result
 * arrives only through the callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public final class IssueCardStateTask<T> {
    private final QuaririaNfcCallback callback;
    private Thread workerThread;
    /**
     * Built once in the constructor with the single "cardCode" entry, then reused by every run of
     * execute().
     */
    private final Map<String, String> params = new HashMap<>();


    public IssueCardStateTask(String cardCode, QuaririaNfcCallback callback) {
        this.callback = callback;

        params.clear();
        params.put("cardCode", cardCode);
    }

    public final Response<T> execute() {

        // A new run is refused only while the previous thread has not terminated; once it has
        // finished, the field is replaced by a fresh thread.
        if (workerThread != null && workerThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The wallet call blocks, which is why it runs on the worker thread and not on the
                // caller's thread.
                VivoWalletResponse response = VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_issue_card_state", params);
                // Code 1007 is passed through unchanged; every other code is reported as 0, with
                // the wallet's message kept in both cases.
                if (response.getCode() == 1007) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                } else  {
                    callback.onResult(new NfcApiResponse(0, response.getMessage()));
                }
            }
        });
        workerThread.start();
        // Always null, because the real outcome is delivered later through the callback.
        return null;
    }
}
