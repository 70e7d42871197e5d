/*
 * Reads the key state on a worker thread and reports it to a callback. The run repeats the first
 * steps of the enable flow. It checks the wallet through CanAddPass, reads the wallet device ID,
 * and asks the server for key info using the caller's deviceId and that device ID. The first
 * failing step's code and message end the run; on success the callback gets code 0 with the
 * NfcKeyInfo attached. No wallet pass is created or changed.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet.PassDeviceIdFetcher;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness.CanAddPass;

public final class QueryKeyTask {

    private final String deviceId;
    private final String appId;
    private final String passType;

    /**
     * Holds the last started thread; execute throws IllegalStateException while it has not
     * terminated, and starts a new thread once it has.
     */
    private Thread worker;

    public QueryKeyTask(String deviceId, String appId, String passType) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.passType = passType;
    }

    /**
     * Returns at once; the callback is invoked from the worker thread.
     */
    public void execute(QuaririaNfcCallback callback) {
        if (worker != null && worker.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> envResponse = new CanAddPass(appId, passType).execute();
                if (!envResponse.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(envResponse.getCode(), envResponse.getMessage());
                    callback.onResult(response);
                    return;
                }

                Response<String> getDevice = new PassDeviceIdFetcher(appId).getDeviceId();
                if (!getDevice.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(getDevice.getCode(), getDevice.getMessage());
                    callback.onResult(response);
                    return;
                }
                String device = getDevice.getResult();
                Response<NfcKeyInfo> keyInfo = new KeyInfoQuery(deviceId, device).getKeyInfo();
                if (!keyInfo.isSuccess()) {
                    NfcApiResponse response = new NfcApiResponse(keyInfo.isSuccess() ? 0 : keyInfo.getCode(), keyInfo.isSuccess() ? "success" : keyInfo.getMessage());
                    callback.onResult(response);
                    return;
                }
                NfcKeyInfo nfcKeyInfo = keyInfo.getResult();
                NfcApiResponse response = new NfcApiResponse(0,"query succeed");
                // The key info is attached without a check, so a null result from a successful
                // query reaches the callback as null.
                response.setKeyInfo(nfcKeyInfo);
                callback.onResult(response);
            }
        });
        worker.start();
    }
}
