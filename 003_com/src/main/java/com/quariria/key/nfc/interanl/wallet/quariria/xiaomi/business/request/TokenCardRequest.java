/*
 * Sends keyCardType, productId, spId and token through WalletExecutor.unbindCard, which runs
 * walletApi.executeCommands and waits up to 15 s.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;

import java.util.HashMap;
import java.util.Map;

final public class TokenCardRequest {


    private final Map<String, String> params = new HashMap();

    public TokenCardRequest(String keyCardType, String productId, String spId, String token) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);
        this.params.put("token", token);

    }

    public final Response<Object> send() {
        // TokenRequest2 builds the same map; only the executor method differs. A missing result
        // becomes 997; otherwise the wallet's code and message are returned.
        WalletOperationResult result = WalletExecutor.getInstance().unbindCard(this.params);
        return result == null ? new Response(997) : new Response(result.resultCode, result.resultMsg);
    }
}
