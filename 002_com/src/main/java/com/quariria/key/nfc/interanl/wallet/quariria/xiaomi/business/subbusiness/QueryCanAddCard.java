/*
 * Asks the wallet whether a key card may be added. The parameter map gets card type, product, SP
 * and a fixed action type. execute sends it through the repository's canAddNFCCard, which waits at
 * most 15 s, then wraps the wallet's answer in a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness;

import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_ACTION_TYPE;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_CARD_TYPE;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_PRODUCT_ID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_SP_ID;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.XiaoMiErrorCode;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.repository.XiaoMiRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class QueryCanAddCard implements Call<Object> {
    private final Map<String, String> map = new HashMap<>();

    public QueryCanAddCard(String keyCardType, String productId, String spId) {
        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
        // The action type is fixed to ISSUE for every instance; callers cannot choose another.
        map.put(KEY_ACTION_TYPE, "ISSUE");
    }

    /**
     * 是否可以添加此NFC卡片
     */
    @Override
    public Response<Object> execute() {
        return getResult(XiaoMiRepository.getInstance().canAddNFCCard(map));
    }


    /**
     * The answer lives in the result code and message alone; a null response reports
     * ERROR_API_TIME_OUT (997).
     */
    private Response<Object> getResult(XiaoMiWalletResponse response) {
        return response == null
                ? new Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT)
                : new Response<>(response.getResultCode(), response.getResultMsg());
    }


}
