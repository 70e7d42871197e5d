/*
 * Asks the wallet to execute commands for a key card. The constructor stores card type, product,
 * SP and token in a parameter map. execute passes that map to the shared repository's
 * executeCommands, which blocks the caller for up to 15 s before the wallet response is converted.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness;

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

public class ExecuteCommands implements Call<Object> {
    /**
     * Built once per instance and reused on each execute; it holds no AID, unlike the delete
     * request's map.
     */
    private final Map<String, String> map = new HashMap<>();
    public ExecuteCommands(String keyCardType, String productId, String spId, String token) {
        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
        map.put(KEY_TOKEN, token);
    }
    @Override
    public com.quariria.key.nfc.interanl.call.Response<Object> execute() {
        return getResult(XiaoMiRepository.getInstance().executeCommands(map));
    }
    private com.quariria.key.nfc.interanl.call.Response<Object> getResult(XiaoMiWalletResponse response) {
        // Null means the repository's wait ended without a wallet response, and it is mapped to
        // ERROR_API_TIME_OUT (997).
        if (response == null) {
            return new com.quariria.key.nfc.interanl.call.Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT);
        }
        // The wallet's code and message pass through as they are, with no payload attached.
        return new com.quariria.key.nfc.interanl.call.Response<>(response.getResultCode(), response.getResultMsg());
    }
}
