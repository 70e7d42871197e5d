/*
 * Passes the stored parameters to getCplc and wraps its code, message and cplc value in a
 * Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.Map;

/**
 * 查询设备CPLC.
 */
public final class ValueQuery {
    /**
     * Holds the caller's map by reference, so it is not copied.
     */
    private Map<String, String> params;

    public ValueQuery(final Map<String, String> params) {
        this.params = params;
    }

    public Response<String> getValue() {
        WalletResult2 result = BlockingWalletClient.getInstance().getCplc(params);
        Response response;
        // A null client result yields code 997 only, with no cplc set.
        if (result == null) {
            response = new Response<>(997);
        } else {
            response = new Response<>(result.resultCode, result.resultMsg);
            response.setResult(result.cplc);
        }
        return response;
    }
}
