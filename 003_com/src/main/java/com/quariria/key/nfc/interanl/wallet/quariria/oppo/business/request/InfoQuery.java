/*
 * Passes the stored parameters to checkCondition and returns only its code and message as a
 * Response, with no result value set.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查钱包条件.
 */
public final class InfoQuery {
    /**
     * Overwritten by the constructor with the caller's map, kept by reference.
     */
    private Map<String, String> params = new HashMap<>();

    public InfoQuery(final Map<String, String> params) {
        this.params = params;
    }

    public Response<String> getInfo() {
        WalletResult2 result = BlockingWalletClient.getInstance().checkCondition(params);
        Response response;
        // A null client result falls back to code 997 alone.
        if (result == null) {
            response = new Response<>(997);
        } else {
            response = new Response<>(result.resultCode, result.resultMsg);
        }
        return response;
    }
}
