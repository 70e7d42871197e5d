/*
 * Asks WalletExecutor.queryCardStatus, which runs walletApi.getSeid2 with a 15 s limit, and
 * returns the result's getCplc() value as the response data.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;

import java.util.HashMap;
import java.util.Map;

final public class CardStatusRequest {


    private final Map<String, String> params = new HashMap();

    public CardStatusRequest(String keyCardType, String productId, String spId) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);

    }

    public final Response<String> send() {
        WalletOperationResult result = WalletExecutor.getInstance().queryCardStatus(this.params);
        // Three cases: no result gives 997; a nonzero resultCode gives the code and message only;
        // code 0 also attaches getCplc(). The data is therefore present only on success.
        return result == null ? new Response(997) : (result.resultCode != 0 ? new Response(result.resultCode, result.resultMsg) : new Response(result.resultCode, result.resultMsg, result.getCplc()));
    }
}
