/*
 * Queries card details through WalletExecutor.queryCardInfo, which can block for up to 25 minutes.
 * It then repackages the aid and key item count into a QueryCardInfoResult.Data for the caller.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

import java.util.HashMap;
import java.util.Map;

final public class CardInfoRequest {


    private final Map<String, String> params = new HashMap();

    public CardInfoRequest(String keyCardType, String productId, String spId) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);

    }

    public final Response<QueryCardInfoResult.Data> send() {
        WalletOperationResult result = WalletExecutor.getInstance().queryCardInfo(this.params);
        // Getting no result at all yields Response(997) with no data.
        if (result == null) {
            return new Response(997);
        } else {
            // Data is filled and attached whatever resultCode is, so on a failure code the caller
            // still gets an object whose fields hold what the result returned.
            QueryCardInfoResult.Data data = new QueryCardInfoResult.Data();
            data.aid = result.getAid();
            data.keyItemCount = result.getKeyItemCount();
            return new Response(result.resultCode, result.resultMsg, data);
        }
    }
}
