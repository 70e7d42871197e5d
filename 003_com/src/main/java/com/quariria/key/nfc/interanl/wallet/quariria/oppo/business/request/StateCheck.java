/*
 * Passes the stored parameters to isNfcSupported and returns a Response whose Boolean result comes
 * from the isSupport field.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.Map;

/**
 * 查询是否支持NFC.
 */
public final class StateCheck {
    private final Map<String, String> params;

    public StateCheck(final Map<String, String> params) {
        this.params = params;
    }

    public Response<Boolean> check() {
        WalletResult2 result = BlockingWalletClient.getInstance().isNfcSupported(params);
        Response response;
        // A null result gives code 997 only, with no Boolean set.
        if (result == null) {
            response = new Response<>(997);
        } else {
            // isSupport is compared with 1, so only 1 gives true, and 0, 2 or any other value
            // gives false.
            response = new Response<>(result.resultCode, result.resultMsg, Boolean.valueOf(result.isSupport == 1));
        }
        return response;
    }
}
