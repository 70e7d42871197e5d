/*
 * Fetches NFC key info for a vehicle on the current SIM, on a worker thread. It resolves the card
 * id from the phone number, queries key info by VIN and that id, and attaches the info to a code-0
 * response. Unlike enable and delete it does not test whether a key exists, so key info without a
 * card is still returned with code 0.
 */
package com.quariria.key.nfc.interanl.operation.sim;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.sim.SimInfoQuery;
import com.quariria.key.nfc.interanl.params.ParamKeys;

import java.util.Map;

/**
 * <p>Title:SimKeyStateQuery</p>
 * <p>Description: 获取NFC钥匙信息</p>
 */
public final class SimKeyStateQuery {

    private final String mobileNo;
    private final String vin;
    private Thread queryThread;

    public SimKeyStateQuery(final Map<String, String> param) {
        mobileNo = param.get(ParamKeys.mobileNoKey);
        vin = param.get(ParamKeys.vinKey);
    }

    public void query(final QuaririaNfcCallback callback) {
        // A second query on the same instance throws while the previous worker is in any state but
        // TERMINATED.
        if (queryThread != null && queryThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SimInfoQuery simInfoQuery = new SimInfoQuery(mobileNo);
                Response<SimCardInfo> simInfoResponse = simInfoQuery.querySimInfo();
                if (simInfoResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(simInfoResponse.getCode(), simInfoResponse.getMessage()));
                    return;
                }
                // A card whose ability is not "1" stops with 20600 before any key lookup.
                if (!"1".equals(simInfoResponse.getResult().getAbility())) {
                    callback.onResult(new NfcApiResponse(20600, "当前SIM卡不支持开通NFC钥匙"));
                    return;
                }
                String iccId = simInfoResponse.getResult().getSimCardId();
                KeyInfoQuery infoQuery = new KeyInfoQuery(vin, iccId);
                Response<NfcKeyInfo> keyInfoResponse = infoQuery.getKeyInfo();
                // Only a failed key query reaches here, and its own code and message are passed
                // on.
                if (!keyInfoResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(keyInfoResponse.isSuccess() ? 0 : keyInfoResponse.getCode(), keyInfoResponse.isSuccess() ? "success" : keyInfoResponse.getMessage()));
                    return;
                }
                NfcKeyInfo keyInfo = keyInfoResponse.getResult();
                // The key info is attached to the response so the caller reads it from the
                // callback. The wrapped callback then maps code 0 through NfcErrorCode like any
                // other result.
                NfcApiResponse response = new NfcApiResponse(0, "query succeed");
                response.setKeyInfo(keyInfo);
                callback.onResult(response);
            }
        });
        queryThread.start();
    }

}
