/*
 * Asks the shared OppoRepository to issue a card with the stored parameters and reports only the
 * outcome. The Response holds the wallet's result code and message, or just code 997 when no
 * wallet response came back.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class IssueCard implements Call<Object> {

    private Map<String, String> map = new HashMap<>();

    public IssueCard(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Object> execute() {
        return getResult(OppoRepository.getInstance().issueCard(map));
    }

    /**
     * No payload is ever set here, so callers learn success or failure only from the code and
     * message.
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
