/*
 * Asks the wallet backend, on a background thread, whether an NFC key can be added, and passes the
 * backend's code and message to the callback unchanged. Each task object owns at most one running
 * worker thread, and a second call while it still runs is refused.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request.IssueCardRequest;

public final class CanAddNfcKeyTask {
    private final String appId;
    private final String secretKey;
    private final String userId;
    private Thread worker;

    public CanAddNfcKeyTask(String userId, String appId, String secretKey) {
        this.userId = userId;
        this.appId = appId;
        this.secretKey = secretKey;
    }

    /**
     * Throws IllegalStateException if the previous worker has not yet terminated; once it has
     * ended, the same object can be used again. The callback runs on the worker thread, not on the
     * caller's thread.
     */
    public final void checkCanAddNfcKey(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState()
                != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running."
            );
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {

                IssueCardRequest bindCardRequest = new IssueCardRequest(userId, appId, secretKey);
                Response bindCardResult = bindCardRequest.send();
                LogUtils.i(this,"CanAddNFCKey 查询结果："+new Gson().toJson(bindCardResult));
                callback.onResult(new NfcApiResponse(bindCardResult.getCode(),bindCardResult.getMessage()));
                return;
            }
        });
        worker.start();
    }

}
