/*
 * Polls the server through DkNfcRequester for the outcome of one SIM NFC operation. pollResult
 * waits five seconds, queries, and turns the reply into a result string through
 * parseOperationResult. It repeats while that string is "3" and less than two minutes have passed.
 * It returns the last code and message, with true only when the final result is "1".
 */
package com.quariria.key.nfc.interanl.sim;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.bean.SimNfcOperationResultBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public final class SimOperationPoller {

    private final String cardId;
    private final String keyId;
    private final String operationId;
    /**
     * This object is used only for a timed five-second wait, and nothing in this class calls
     * notify on it.
     */
    private Object lock = new Object();

    public SimOperationPoller(final String cardId, final String keyId, final String operationId) {
        this.cardId = cardId;
        this.operationId = operationId;
        this.keyId = keyId;
    }

    public final Response<Boolean> pollResult() {
        Response<String> response;
        boolean isNeedAgain;
        long beginTime = System.currentTimeMillis();
        // Query every 5 s while the server reports "3", for at most 2 minutes
        do {
            isNeedAgain = false;
            try {
                synchronized (lock) {
                    lock.wait(5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            response = parseOperationResult(DkNfcRequester.getInstance().querySimNfcOperationResult(cardId, keyId, operationId));
            if (response.isSuccess() && response.getResult().equals("3")) {
                isNeedAgain = true;
            }
        } while (isNeedAgain && (System.currentTimeMillis() - beginTime) < 120000);
        // If the loop times out while the result is still "3", or ends on an error with a null
        // result, the Boolean is false.
        return new Response<>(response.getCode(), response.getMessage(), "1".equals(response.getResult()));
    }

    private Response<String> parseOperationResult(DkNfcResponse response) {
        SimpleResponse simpleResponse = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }
        String operationResultJson = simpleResponse.getClearJson();
        LogUtils.i(this, "query operation result is " + operationResultJson);
        if (TextUtils.isEmpty(operationResultJson)) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }
        SimNfcOperationResultBean simNfcOperationResultBean = null;
        try {
            simNfcOperationResultBean = new Gson().fromJson(operationResultJson, SimNfcOperationResultBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + e
                    .getMessage());
        }

        // A Gson exception is logged and leaves the bean null, so malformed JSON becomes code
        // 20000 instead of escaping the poll loop.
        if (simNfcOperationResultBean == null || TextUtils.isEmpty(simNfcOperationResultBean.getResult())) {
            return new Response<>(20000, "查询SIM卡操作结果异常", null);
        }

        return new Response<>(0, "NFC:success", simNfcOperationResultBean.getResult());
    }
}
