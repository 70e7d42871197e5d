/*
 * Looks up an NFC key's information for a VIN on a background thread. It reads the device CPLC
 * first, then sends the VIN and CPLC to the key info query. A failure at either step reaches the
 * callback with that step's code and message. On success the callback receives code 0 with the key
 * info attached.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.CplcQuery;

public final class QueryKeyTask<T> {
    private Thread worker;
    /**
     * The VIN, which together with the CPLC identifies the key to the query.
     */
    final private String appId;
    /**
     * Set by the worker once the CPLC read succeeds. It is overwritten on each run.
     */
    private String cplc;
    private final QuaririaNfcCallback resultCallback;

    public QueryKeyTask(final String vin, final QuaririaNfcCallback resultCallback) {
        this.appId = vin;
        this.resultCallback = resultCallback;
    }

    public Response<T> execute() {
        // A second execute while the previous worker has not yet terminated throws instead of
        // starting a parallel lookup.
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker = new Thread(new Runnable() {
                public void run() {
                    Response response = (new CplcQuery()).query();
                    if (response.isSuccess()) {
                        QueryKeyTask.this.cplc = ((CplcBean) response.getResult()).cplc;
                        // The key query runs only after the CPLC has been read, because it needs
                        // that value.
                        response = new KeyInfoQuery(QueryKeyTask.this.appId, QueryKeyTask.this.cplc).getKeyInfo();
                        if (!response.isSuccess()) {
                            QueryKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        } else {
                            NfcKeyInfo keyInfo = (NfcKeyInfo) response.getResult();
                            // Success responses carry a fixed code 0 and message. The key info is
                            // attached as a separate field.
                            NfcApiResponse apiResponse = new NfcApiResponse(0, "query succeed");
                            apiResponse.setKeyInfo(keyInfo);
                            QueryKeyTask.this.resultCallback.onResult(apiResponse);
                        }
                    } else {
                        QueryKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    }
                }
            });
            worker.start();
            // Always null. The outcome arrives only through the callback, from the worker thread.
            return null;
        } else {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }


}
