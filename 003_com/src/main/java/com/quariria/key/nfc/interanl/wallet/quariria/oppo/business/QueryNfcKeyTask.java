/*
 * Looks up NFC key info on a background thread and reports it through the callback. The worker
 * first reads the chip serial with a query built from the constructor values and a fresh
 * timestamp, then queries key info by the app key and that serial. A failed step reports its code
 * and message and stops the run; on success the callback gets code 0 with the key info attached.
 * execute itself returns null at once.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.KeyRequestBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ValueQuery;

public final class QueryNfcKeyTask<T> {

    private final String aid;

    private final String appKey;

    private final String serviceId;

    private final String deviceId;

    private final String userId;

    /**
     * Chip serial from the first query, passed with appKey to the key-info query.
     */
    private String cardSerial;

    private String startTime;

    private final QuaririaNfcCallback callback;

    /**
     * Thread of the current or last run; its state decides whether execute may start another one.
     */
    private Thread worker;

    public QueryNfcKeyTask(String appKey, String aid, String serviceId, String deviceId,
                           String userId, QuaririaNfcCallback callback) {
        this.callback = callback;
        this.appKey = appKey;
        this.aid = aid;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    /**
     * Starts a worker only when none exists or the previous one has terminated; a call made while
     * a worker is still alive throws IllegalStateException.
     */
    public final Response<T> execute() {
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no callback there is nobody to report to, so the run ends before any
                    // query is sent.
                    if (null == callback) {
                        return;
                    }
                    startTime = String.valueOf(System.currentTimeMillis());
                    KeyRequestBean requestBean = new KeyRequestBean();
                    // The aid field fills the biz-id slot of the serial query, while appKey is
                    // what the key-info query receives.
                    requestBean.setBizId(aid);
                    requestBean.setAppName(serviceId);
                    requestBean.setChannelId(deviceId);
                    requestBean.setKeyValue(userId);
                    requestBean.setTimestamp(startTime);
                    ValueQuery nfcChipSnQuery = new ValueQuery(requestBean.buildChannelTimeParams());

                    Response<String> serialResponse = nfcChipSnQuery.getValue();
                    if (serialResponse.isSuccess()) {
                        cardSerial = serialResponse.getResult();
                    } else {
                        callback.onResult(new NfcApiResponse(serialResponse.getCode(), serialResponse.getMessage()));
                        return;
                    }

                    KeyInfoQuery keyInfoQuery = new KeyInfoQuery(appKey, cardSerial);
                    Response<NfcKeyInfo> nfcKeyInfoResponse = keyInfoQuery.getKeyInfo();
                    if (!nfcKeyInfoResponse.isSuccess()) {
                        // Inside this branch isSuccess is false, so both ternaries pick the
                        // response's own code and message.
                        callback.onResult(new NfcApiResponse(nfcKeyInfoResponse.isSuccess() ? 0 : nfcKeyInfoResponse.getCode(),
                                nfcKeyInfoResponse.isSuccess() ? "success" : nfcKeyInfoResponse.getMessage()));
                        return;
                    }
                    NfcKeyInfo nfcKeyInfo = nfcKeyInfoResponse.getResult();
                    // Code 0 with the key info attached is the only success result this task
                    // reports.
                    NfcApiResponse response = new NfcApiResponse(0, "query succeed");
                    response.setKeyInfo(nfcKeyInfo);
                    callback.onResult(response);
                }
            });
            worker.start();
            return null;
        }
        throw new IllegalStateException("Cannot execute task: the task is already running.");
    }
}
