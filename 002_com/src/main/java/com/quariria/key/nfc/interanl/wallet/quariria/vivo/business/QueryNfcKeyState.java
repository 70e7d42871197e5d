/*
 * Reads the CPLC from the secure element on a background thread, asks the server for this
 * vehicle's NFC key information with it, and hands that information to the callback. Both steps
 * stop at the first failure and pass on its code and message. execute() itself returns null, so
 * results arrive only through QuaririaNfcCallback.onResult on the worker thread.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryCpcl;

public class QueryNfcKeyState<T> implements Call<T> {

    private final QuaririaNfcCallback nfcCallback;

    private final String vin;

    /**
     * Written by the worker after a successful CPLC read and overwritten on each run.
     */
    private String cplcStr;

    private Thread execThread;

    public QueryNfcKeyState(String vin, QuaririaNfcCallback nfcCallback) {
        this.vin = vin;
        this.nfcCallback = nfcCallback;
    }

    @Override
    public Response<T> execute() {

        // Refuses a second run while the previous thread is still alive; once it has TERMINATED
        // the same instance can run again.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {

            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        execThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Response<CplcBean> cplcResponse;
                Response<?> response;
                /****************************1. 获取SE中的 cplc **************************/
                cplcResponse = new QueryCpcl().execute();
                if (cplcResponse.isSuccess()) {
                    cplcStr = cplcResponse.getResult().cplc;
                } else {
                    nfcCallback.onResult(new NfcApiResponse(cplcResponse.getCode(), cplcResponse.getMessage()));
                    return;
                }
                /****************************2. 向DK服务器询问此车是否开通NFC **************************/
                response = new QueryNfcKeyInfoFromServer(vin, cplcStr).execute();
                if (!response.isSuccess()) {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                // Success is reported as code 0 with the server's NfcKeyInfo attached, while the
                // failures above carry no key info.
                NfcKeyInfo nfcKeyInfo = (NfcKeyInfo) response.getResult();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(0, "query succeed");
                nfcApiResponse.setKeyInfo(nfcKeyInfo);
                nfcCallback.onResult(nfcApiResponse);
            }
        });
        execThread.start();
        return null;
    }
}
