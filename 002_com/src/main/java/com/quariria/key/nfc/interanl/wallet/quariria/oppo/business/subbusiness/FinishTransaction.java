/*
 * Sends the stored parameter map through the shared OppoRepository to finish a wallet transaction.
 * It wraps the answer as a Response that holds the wallet's result code, message and data payload,
 * and uses code 997 alone when the answer is null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class FinishTransaction implements Call<Object> {

    private Map<String, String> map = new HashMap<>();

    public FinishTransaction(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Object> execute() {
        return getResult(OppoRepository.getInstance().finishTransaction(map));
    }

    private Response<Object> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Object> result;
        // Returning here matters: the lines below dereference oppoWalletResponse, so falling
        // through on null would throw.
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // The payload is copied onto the already built Response instead of passed to the
        // constructor.
        result.setResult(oppoWalletResponse.getData());
        return result;
    }
}
