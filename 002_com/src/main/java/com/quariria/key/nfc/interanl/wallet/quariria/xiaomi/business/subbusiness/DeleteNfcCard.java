/*
 * Deletes a key card through the wallet. The constructor packs card type, product, SP, token and
 * AID into a parameter map. execute sends that map through the shared repository's deleteCard,
 * which blocks for up to 15 s, then converts the wallet response into a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness;

import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_AID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_CARD_TYPE;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_PRODUCT_ID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_SP_ID;
import static com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.KeyConstants.KEY_TOKEN;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant.XiaoMiErrorCode;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.repository.XiaoMiRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.XiaoMiWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class DeleteNfcCard implements Call<Object> {
    /**
     * Filled once by the constructor and reused on every execute; null arguments are stored as
     * null values, since HashMap accepts them.
     */
    private final Map<String, String> map = new HashMap<>();
    public DeleteNfcCard(String keyCardType, String productId, String spId, String aid, String token) {

        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
        map.put(KEY_TOKEN, token);
        // This is the only call here that adds the AID to its map.
        map.put(KEY_AID, aid);



    }
    @Override
    public com.quariria.key.nfc.interanl.call.Response<Object> execute() {
        return getResult(XiaoMiRepository.getInstance().deleteCard(map));
    }
    private com.quariria.key.nfc.interanl.call.Response<Object> getResult(XiaoMiWalletResponse response) {
        // A null response means the repository's wait ended without a result; it is reported as
        // ERROR_API_TIME_OUT (997), built from the code alone.
        if (response == null) {
            return new com.quariria.key.nfc.interanl.call.Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT);
        }
        // The wallet's code and message pass through unchanged, with no data payload, whether they
        // report success or failure.
        return new com.quariria.key.nfc.interanl.call.Response<>(response.getResultCode(), response.getResultMsg());
    }
}
