/*
 * Runs the CanAddPass check for an app and card on a background thread and reports the outcome to
 * the callback, using code 0 and "success" when it passes and the check's own code and message
 * when it fails.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;

public final class ResolveTask {
    private final String appId;
    private final String cardId;
    private Thread worker;

    public ResolveTask(String appId, String cardId) {
        this.appId = appId;
        this.cardId = cardId;
    }

    /**
     * Uses the same guard as the other tasks: it throws while the previous worker is alive and
     * allows a rerun once that worker has terminated.
     */
    public final void execute(final QuaririaNfcCallback callback) {
        if (worker != null && worker.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        worker = new Thread(new Runnable() {
            @Override
            public final void run() {

                Response response;

                //1 检测环境
                response = new CanAddPass(appId, cardId).execute();
                callback.onResult(new NfcApiResponse(response.isSuccess() ? 0 : response.getCode(),
                        response.isSuccess() ? "success" : response.getMessage()));

            }
        });

        worker.start();
    }
}
