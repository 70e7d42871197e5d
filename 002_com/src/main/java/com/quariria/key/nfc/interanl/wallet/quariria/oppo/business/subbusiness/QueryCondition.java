/*
 * Sends the stored parameter map to the shared OppoRepository's condition check and returns a
 * Response typed for a String. Only the wallet's result code and message are filled in, or code
 * 997 when nothing came back.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class QueryCondition implements Call<String> {

    private Map<String, String> map = new HashMap<>();

    public QueryCondition(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<String> execute() {
        return getResult(OppoRepository.getInstance().checkCondition(map));
    }

    /**
     * No String is ever set as the result, so the outcome of the check lives entirely in the code
     * and message.
     */
    private Response<String> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<String> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        return result;
    }
}
