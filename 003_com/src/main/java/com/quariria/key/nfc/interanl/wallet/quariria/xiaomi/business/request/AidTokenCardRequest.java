/*
 * Packs five values into a parameter map and sends it through WalletExecutor.provisionCard, which
 * runs walletApi.deleteCard and waits up to 15 s.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;

import java.util.HashMap;
import java.util.Map;

final public class AidTokenCardRequest {


    private final Map<String, String> params = new HashMap();

    public AidTokenCardRequest(String keyCardType, String productId, String spId, String aid, String token) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);
        this.params.put("token", token);
        this.params.put("aid", aid);

    }

    public final Response<Object> send() {
        WalletOperationResult result = WalletExecutor.getInstance().provisionCard(this.params);
        // A null result means the wait timed out or was interrupted, or the wallet call gave null;
        // it becomes Response(997). Otherwise the wallet's code and message pass through
        // unchanged.
        return result == null ? new Response(997) : new Response(result.resultCode, result.resultMsg);
    }
}
