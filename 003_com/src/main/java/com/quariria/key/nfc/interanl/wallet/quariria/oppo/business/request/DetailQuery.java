/*
 * Passes the stored parameters to finishTransaction and wraps its code, message and resultData in
 * a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * 结束事务.
 */
public final class DetailQuery {
    /**
     * The constructor overwrites this empty map, and the caller's map is kept by reference, not
     * copied.
     */
    private Map<String, String> params = new HashMap<>();

    public DetailQuery(final Map<String, String> params) {
        this.params = params;
    }

    public Response<Object> getDetail() {
        WalletResult2 result = BlockingWalletClient.getInstance().finishTransaction(params);
        Response response;
        // A null client result yields a Response made from code 997 only, with no result set.
        if (result == null) {
            response = new Response<>(997);
        } else {
            response = new Response<>(result.resultCode, result.resultMsg);
            response.setResult(result.resultData);
        }
        return response;
    }
}
