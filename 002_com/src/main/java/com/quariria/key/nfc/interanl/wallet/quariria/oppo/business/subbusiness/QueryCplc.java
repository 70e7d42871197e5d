/*
 * Fetches the CPLC value through the shared OppoRepository using the stored parameter map. It
 * returns it as the String result of a Response that also carries the wallet's code and message,
 * with code 997 alone when the repository returns null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.Map;

public class QueryCplc implements Call<String> {

    /**
     * Has no default value, so a null passed to the constructor is handed as is to getCplc.
     */
    private Map<String, String> map;

    public QueryCplc(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<String> execute() {
        return getResult(OppoRepository.getInstance().getCplc(map));
    }

    private Response<String> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<String> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // The CPLC is set even when the result code reports failure, so callers should check the
        // code before trusting it.
        result.setResult(oppoWalletResponse.getCplc());
        return result;
    }
}
