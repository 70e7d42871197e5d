/*
 * Answers whether the SIM card for a phone number can hold an NFC key. It queries SIM info on a
 * background thread and reduces the result to one NfcApiResponse. Each path calls the callback
 * once, from that worker thread; SimNfcOperation passes a wrapped callback so delivery still goes
 * through the handler.
 */
package com.quariria.key.nfc.interanl.operation.sim;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.sim.SimInfoQuery;
import com.quariria.key.nfc.interanl.params.ParamKeys;

import java.util.Map;

/**
 * <p>Title:SimKeyAvailabilityChecker</p>
 * <p>Description: sim能力查询</p>
 */

public final class SimKeyAvailabilityChecker {

    private final String mobileNo;
    /**
     * Holds the last started worker; it is used only to refuse a second start while that worker is
     * alive.
     */
    private Thread checkThread;

    public SimKeyAvailabilityChecker(final Map<String, String> param) {
        mobileNo = param.get(ParamKeys.mobileNoKey);
    }

    public void checkAvailability(final QuaririaNfcCallback callback) {
        // Any state other than TERMINATED, including NEW, counts as running. A second call on the
        // same instance therefore throws until the first run has finished.
        if (checkThread != null && checkThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NfcApiResponse nfcResponse;
                SimInfoQuery infoQuery = new SimInfoQuery(mobileNo);
                Response<SimCardInfo> infoResponse = infoQuery.querySimInfo();
                // The result is read before the code check but is only dereferenced once the code
                // is 0.
                SimCardInfo simCardInfo = infoResponse.getResult();
                LogUtils.i(this, "CanAddSimNFCKey 查询结果：" + new Gson().toJson(infoResponse));
                // A non-zero code from the SIM query is passed on with its own message rather than
                // being replaced.
                if (infoResponse.getCode() != 0) {
                    nfcResponse = new NfcApiResponse(infoResponse.getCode(), infoResponse.getMessage());
                    callback.onResult(nfcResponse);
                    return;
                }
                // The ability must be exactly "1"; any other value, including null, maps to 20600.
                if (!"1".equals(simCardInfo.getAbility())) {
                    nfcResponse = new NfcApiResponse(20600, "当前SIM卡不支持开通NFC钥匙");
                    callback.onResult(nfcResponse);
                    return;
                }
                nfcResponse = new NfcApiResponse(0, "当前SIM卡支持开通NFC钥匙");
                callback.onResult(nfcResponse);
            }
        });
        checkThread.start();
    }
}
