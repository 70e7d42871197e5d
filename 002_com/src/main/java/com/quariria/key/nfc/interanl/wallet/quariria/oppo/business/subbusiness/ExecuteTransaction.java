/*
 * Sends the stored parameter map through the shared OppoRepository to execute a wallet
 * transaction. It returns a Response that carries the wallet's result code, message and data
 * payload, or a bare code-997 Response when the repository gives back null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class ExecuteTransaction implements Call<Object> {

    private Map<String, String> map = new HashMap<>();

    public ExecuteTransaction(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Object> execute() {
        return getResult(OppoRepository.getInstance().executeTransaction(map));
    }

    private Response<Object> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Object> result;
        // With no wallet response there is no code, message or data to copy, so this returns
        // before setResult is reached.
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // The data is attached whatever the result code is, so a failing code still comes with the
        // getData value.
        result.setResult(oppoWalletResponse.getData());
        return result;
    }
}
