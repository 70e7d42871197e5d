/*
 * Reads card info from the wallet. Card type, product and SP go into a parameter map, and execute
 * passes it to the repository's queryCardInfo, which can block for up to 1500000 ms (25 min). The
 * response's AID and key item count are then copied into a QueryCardInfoResult.Data, returned with
 * the wallet's code and message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness;

import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_CARD_TYPE;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_PRODUCT_ID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_SP_ID;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.XiaoMiErrorCode;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.repository.XiaoMiRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletResponse;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result.QueryCardInfoResult;

import java.util.HashMap;
import java.util.Map;

public class QueryCardInfo implements Call<QueryCardInfoResult.Data> {
    private final Map<String, String> map = new HashMap<>();

    public QueryCardInfo(String keyCardType, String productId, String spId) {
        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
    }

    @Override
    public Response<QueryCardInfoResult.Data> execute() {
        return getResult(XiaoMiRepository.getInstance().queryCardInfo(map));
    }

    private Response<QueryCardInfoResult.Data> getResult(XiaoMiWalletResponse response) {
        // On timeout the Response carries only ERROR_API_TIME_OUT (997) and no Data object.
        if (response == null) {
            return new com.quariria.key.nfc.interanl.call.Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT);
        }
        // Data is filled whatever the result code is, so a failed query still returns a Data
        // object holding whatever AID and count the response reported.
        QueryCardInfoResult.Data data = new QueryCardInfoResult.Data();
        data.aid = response.getAid();
        data.keyItemCount = response.getKeyItemCount();
        return new com.quariria.key.nfc.interanl.call.Response<>(response.getResultCode(), response.getResultMsg(),
                data);
    }

}
