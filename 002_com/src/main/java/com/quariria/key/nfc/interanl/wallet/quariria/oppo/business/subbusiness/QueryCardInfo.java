/*
 * Passes the stored parameter map to the shared OppoRepository and reduces the wallet's answer to
 * a Response with just its result code and message. A null answer becomes a Response built from
 * code 997 alone.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class QueryCardInfo implements Call<Object> {

    private Map<String, String> map = new HashMap<>();

    public QueryCardInfo(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Object> execute() {
        return getResult(OppoRepository.getInstance().beginTransaction(map));
    }

    /**
     * Both branches fall through to the single return, and neither calls setResult, so callers
     * read only the code and message.
     */
    private Response<Object> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Object> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        return result;
    }
}
