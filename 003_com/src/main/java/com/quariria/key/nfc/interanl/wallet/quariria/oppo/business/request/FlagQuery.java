/*
 * Passes the stored parameters to requestLogin and wraps its code, message and isLoggedIn flag in
 * a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求登录.
 */
public final class FlagQuery {
    /**
     * The constructor overwrites this empty map with the caller's map, kept by reference.
     */
    private Map<String, String> params = new HashMap<>();

    public FlagQuery(final Map<String, String> params) {
        this.params = params;
    }

    public Response<Boolean> checkFlag() {
        WalletResult2 result = BlockingWalletClient.getInstance().requestLogin(params);
        Response response;
        // A null client result yields a Response from code 997 only, with no flag set.
        if (result == null) {
            response = new Response<>(997);
        } else {
            response = new Response<>(result.resultCode, result.resultMsg);
            response.setResult(result.isLoggedIn);
        }
        return response;
    }
}
