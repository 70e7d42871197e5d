/*
 * Builds the parameters for WalletExecutor.issueCard, which runs walletApi.checkCanIssueCard with
 * a 15 s limit, and turns its result into a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.executor.WalletExecutor;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.WalletOperationResult;

import java.util.HashMap;
import java.util.Map;

final public class IssueCardRequest {


    private final Map<String, String> params = new HashMap();

    public IssueCardRequest(String keyCardType, String productId, String spId) {
        this.params.put("keyCardType", keyCardType);
        this.params.put("productId", productId);
        this.params.put("spId", spId);
        // actionType is fixed to ISSUE and the other three keys come from the caller; a null
        // argument is stored as a null value, since HashMap accepts it.
        this.params.put("actionType", "ISSUE");

    }

    public final Response<Object> send() {
        WalletOperationResult result = WalletExecutor.getInstance().issueCard(this.params);
        return result == null ? new Response(997) : new Response(result.resultCode, result.resultMsg);
    }
}
