/*
 * Wraps a wallet transaction-start request as a Call. execute hands the stored parameter map to
 * the shared OppoRepository instance, and getResult turns the returned OppoWalletResponse into a
 * Response whose result is the transaction value. A null wallet response ends early with code 997
 * and no transaction.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class BeginTransaction implements Call<Object> {

    /**
     * The constructor replaces this with the caller's map by reference, so entries the caller
     * changes before execute runs are the ones sent.
     */
    private Map<String, String> map = new HashMap<>();

    public BeginTransaction(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Object> execute() {
        return getResult(OppoRepository.getInstance().beginTransaction(map));
    }

    private Response<Object> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Object> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // An empty transaction keeps the wallet's result code but swaps its message for fixed
        // text. The empty value is still set as the result below.
        if (oppoWalletResponse.getTransaction().isEmpty()) {
            result = new Response<>(oppoWalletResponse.resultCode, "Transaction is null");
        }
        result.setResult(oppoWalletResponse.getTransaction());
        return result;
    }
}
