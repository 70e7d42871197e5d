/*
 * Checks the status of a card deletion by sending the delete-card-state action with the card's
 * "cardCode". It returns the wallet's code and message and drops any result payload.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询nfc删除卡状态
 */
public class QueryDeleteNfcState implements Call<String> {
    private final Map<String, String> param = new HashMap<>();

    public QueryDeleteNfcState(String cardId) {
        // This is the same single-key map as in IssuCardState and QueryUpdateCardState; only the
        // action string sent differs.
        param.put("cardCode", cardId);
    }

    @Override
    public Response<String> execute() {
        VivoWalletResponse<String> queryDeleleState =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_delete_card_state", param);

        return new Response<>(queryDeleleState.getCode(), queryDeleleState.getMessage());
    }
}
