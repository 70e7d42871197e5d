/*
 * Sends the update-card-state action with the card's "cardCode" and returns only the wallet's code
 * and message, dropping any result payload.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询key2cardkey发卡状态
 */
public class QueryUpdateCardState implements Call<String> {

    private final Map<String, String> param = new HashMap<>();

    public QueryUpdateCardState(String cardId) {
        param.put("cardCode", cardId);
    }

    @Override
    public Response<String> execute() {
        // The map is filled once in the constructor, so repeated execute calls always query the
        // same card.
        VivoWalletResponse<String> updateStateStyle =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_update_card_state", param);

        return new Response<>(updateStateStyle.getCode(), updateStateStyle.getMessage());
    }

}
