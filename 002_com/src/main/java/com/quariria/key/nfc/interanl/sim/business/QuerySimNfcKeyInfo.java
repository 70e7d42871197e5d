/*
 * Reads the NFC key state of a SIM for a vehicle on a worker thread. It resolves the card and its
 * ability from the mobile number, then asks the server for key info by VIN and simCardId. Any
 * failure returns that step's code and message, and success attaches the server's info to a code-0
 * response. Unlike enabling and deleting, it sends nothing to the card and notifies nothing.
 */
package com.quariria.key.nfc.interanl.sim.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.sim.business.subbusiness.QuerySimCardInfo;

import java.util.Map;

/**
 * @Description: 查询某手机卡的状态
 */

public class QuerySimNfcKeyInfo {
    /**
     * Read from params under KEY_MOBILE_NO and KEY_VIN; either is null when absent.
     */
    private final String mobileNo;
    private final String vin;
    private Thread thread;

    public QuerySimNfcKeyInfo(Map<String, String> params) {
        this.mobileNo = params.get(NfcParamsKey.KEY_MOBILE_NO);
        this.vin = params.get(NfcParamsKey.KEY_VIN);

    }


    public void query(final QuaririaNfcCallback callback) {
        // Refuses a second start on the same instance while its earlier worker thread has not
        // terminated.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException(
                    "Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<SimCardInfo> simCardInfoResponse = new QuerySimCardInfo(mobileNo).execute();
                if (simCardInfoResponse.getCode() != 0) {
                    callback.onResult(new NfcApiResponse(simCardInfoResponse.getCode(), simCardInfoResponse.getMessage()));
                    return;
                }
                // Unsupported cards get 20600 and no server query; a null ability also lands here
                // because the literal is compared first.
                if (!"1".equals(simCardInfoResponse.getResult().getAbility())) {
                    callback.onResult(new NfcApiResponse(20600,
                            "当前SIM卡不支持开通NFC钥匙"));
                    return;
                }

                String simCardId = simCardInfoResponse.getResult().getSimCardId();
                // The simCardId from the card lookup and the vin from params together pick the key
                // record on the server.
                Response<NfcKeyInfo> NfcKeyInfoResponse = new QueryNfcKeyInfoFromServer(vin, simCardId).execute();
                if (!NfcKeyInfoResponse.isSuccess()) {
                    callback.onResult(new NfcApiResponse(NfcKeyInfoResponse.isSuccess() ? 0 : NfcKeyInfoResponse.getCode(),
                            NfcKeyInfoResponse.isSuccess() ? "success" : NfcKeyInfoResponse.getMessage()));
                    return;
                }
                NfcKeyInfo result = NfcKeyInfoResponse.getResult();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(0, "query succeed");
                // The info is attached whatever state it holds, so a card without a key still
                // yields code 0, and the caller must read the state from the attached info.
                nfcApiResponse.setKeyInfo(result);
                callback.onResult(nfcApiResponse);
            }
        });
        thread.start();
    }

}
