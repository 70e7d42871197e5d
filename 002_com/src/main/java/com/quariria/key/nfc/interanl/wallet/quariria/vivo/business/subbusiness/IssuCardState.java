/*
 * Asks the wallet for the issuing status of a card, named by the single "cardCode" entry, and
 * returns only the code and message of its reply.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询数字钥匙发卡状态
 */
public class IssuCardState implements Call<String> {

    private final Map<String, String> param = new HashMap<>();

    public IssuCardState(String cardId) {
        // cardId is stored as given, and nothing here checks it for null or empty, so such values
        // reach the wallet unchanged.
        param.put("cardCode", cardId);
    }

    @Override
    public Response<String> execute() {
        VivoWalletResponse<String> cardState =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_issue_card_state", param);

        return new Response<>(cardState.getCode(), cardState.getMessage());
    }

}
