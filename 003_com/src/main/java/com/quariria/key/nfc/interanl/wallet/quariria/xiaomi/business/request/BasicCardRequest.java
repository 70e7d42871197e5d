/*
 * Sends keyCardType, productId and spId through WalletExecutor.deliverCard, which runs
 * walletApi.login and may block the calling thread for up to 180 s.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;

import java.util.HashMap;
import java.util.Map;

final public class BasicCardRequest {


    private final Map<String, String> params = new HashMap();

    public BasicCardRequest(String keyCardType, String productId, String spId) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);

    }

    public final Response<Object> send() {
        WalletOperationResult result = WalletExecutor.getInstance().deliverCard(this.params);
        // 997 stands for no result within the wait. Any result, success or failure, is passed on
        // as its code and message with no data.
        return result == null ? new Response(997) : new Response(result.resultCode, result.resultMsg);
    }
}
