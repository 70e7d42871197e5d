/*
 * Starts a wallet login for a key card product. Card type, product and SP go into a parameter map.
 * execute calls the repository's login, which blocks for up to 180 s, and then turns the outcome
 * into a Response.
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

import java.util.HashMap;
import java.util.Map;

public class LoginWallet implements Call<Object> {
    /**
     * Carries no token, unlike issue, delete and execute, which each send one.
     */
    private final Map<String, String> map = new HashMap<>();

    public LoginWallet(String keyCardType, String productId, String spId) {
        map.put(KEY_CARD_TYPE, keyCardType);
        map.put(KEY_PRODUCT_ID, productId);
        map.put(KEY_SP_ID, spId);
    }

    @Override
    public Response<Object> execute() {
        return getResult(XiaoMiRepository.getInstance().login(map));
    }

    /**
     * Null from the repository, after the three-minute wait lapses or an interrupt, yields
     * ERROR_API_TIME_OUT (997); otherwise code and message are copied with no data.
     */
    private Response<Object> getResult(XiaoMiWalletResponse response) {
        return response == null
                ? new Response<>(XiaoMiErrorCode.ERROR_API_TIME_OUT)
                : new Response<>(response.getResultCode(), response.getResultMsg());
    }
}
