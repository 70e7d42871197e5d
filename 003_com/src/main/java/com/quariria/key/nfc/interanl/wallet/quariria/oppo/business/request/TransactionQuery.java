/*
 * Passes the stored parameters to beginTransaction and wraps its code, message and data in a
 * Response, replacing the message when data is empty.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.sync.BlockingWalletClient;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.WalletResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * 开启事务.
 */
public final class TransactionQuery {
    private Map<String, String> params = new HashMap<>();

    public TransactionQuery(final Map<String, String> params) {
        this.params = params;
    }

    public Response<Object> getTransaction() {
        WalletResult2 result = BlockingWalletClient.getInstance().beginTransaction(params);
        Response response;
        // A null result gives code 997 only, with no data set.
        if (result == null) {
            response = new Response<>(997);
        } else {
            response = new Response<>(result.resultCode, result.resultMsg);
            // When data is empty, resultCode is kept but resultMsg is swapped for a fixed text,
            // and data is still set as the result below.
            if (result.data.isEmpty()) {
                response = new Response<>(result.resultCode, "Transaction is null");
            }
            response.setResult(result.data);
        }
        return response;
    }
}
