/*
 * Checks whether the wallet can take a pass of the given type for this app id, runs the check on a
 * background thread and sends one result to the callback. Each instance allows only one check at a
 * time.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;

public class CanAddNfcKey {
    private Thread thread;
    private final String appId;
    private final String passType;


    public CanAddNfcKey(String appId, String passType) {
        this.appId = appId;
        this.passType = passType;
    }

    public void queryCanAddKey(QuaririaNfcCallback callback){
        // If the earlier thread is still alive, the call throws instead of starting a second
        // check.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> canAddResponse = new CanAddPass(appId, passType).execute();


                // A success becomes code 0 with message "success". Otherwise the check's own code
                // and message are passed on unchanged.
                callback.onResult(new NfcApiResponse(canAddResponse.isSuccess()?0:canAddResponse.getCode(), canAddResponse.isSuccess()?"success":canAddResponse.getMessage()));

            }
        });
        thread.start();
    }
}
