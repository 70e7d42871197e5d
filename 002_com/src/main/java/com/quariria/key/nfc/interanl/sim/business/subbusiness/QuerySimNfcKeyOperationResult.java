/*
 * Polls DkRepository for the outcome of a SIM NFC key operation while the server reports "3", for
 * up to two minutes. Each round waits, queries, and maps the reply through getResult into a
 * Response<String> that holds the server's result value. Only a final value of "1" becomes true.
 */
package com.quariria.key.nfc.interanl.sim.business.subbusiness;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.SimNfcOperationResultBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * query the operation result of the sim card.
 */
public class QuerySimNfcKeyOperationResult implements Call<Boolean> {

    private final String vin;
    private final String type;
    private final String deviceId;

    /**
     * Serves only as a timed sleep in execute, and nothing in this class notifies it, so each wait
     * lasts the full 5 s unless interrupted.
     */
    final Object mutex = new Object();


    public QuerySimNfcKeyOperationResult(String vin, String type, String deviceId) {
        this.vin = vin;
        this.deviceId = deviceId;
        this.type = type;
    }

    @Override
    public Response<Boolean> execute() {
        long startTime = System.currentTimeMillis();
        Response<String> result;
        // poll every 5 s while the result is "3", for at most 2 minutes
        do {
            // The wait comes before every query, including the first, so the first reply arrives
            // after about 5 s. An interrupt only prints a stack trace, and polling goes on.
            try {
                synchronized (mutex) {
                    mutex.wait(5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DkNfcResponse nfcResponse = DkRepository.getInstance()
                    .querySimNFCKeyOperationResult(vin, type, deviceId);
            result = getResult(nfcResponse);
        } while (result.isSuccess() && result.getResult().equals("3") && System.currentTimeMillis() - startTime < 120000);
        // A failure, a timeout while the value is still "3", or any other value all give false,
        // along with the code and message of the last query.
        return new Response<>(result.getCode(), result.getMessage(), "1".equals(result.getResult()));
    }

    private Response<String> getResult(DkNfcResponse nfcResponse) {
        SimpleResponse response = nfcResponse.getServerResult();
        if (!nfcResponse.isSuccess()) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }
        String resultJson = response.getClearJson();
        LogUtils.i(this, "query operation result is " + resultJson);
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }
        SimNfcOperationResultBean resultBean = null;
        // Parse errors are caught and logged here, then fall through to the null check and become
        // code 20000.
        try {
            resultBean = new Gson().fromJson(resultJson, SimNfcOperationResultBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + e.getMessage());
        }
        if (null == resultBean || TextUtils.isEmpty(resultBean.getResult())) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }
        return new Response<>(0, "NFC:success", resultBean.getResult());
    }

}
