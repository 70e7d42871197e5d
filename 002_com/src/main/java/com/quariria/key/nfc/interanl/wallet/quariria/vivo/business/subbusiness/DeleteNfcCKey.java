/*
 * Removes a key from a card by sending the update-card action, the same action AddNfcKey sends,
 * with the map from transDeleteParam. The map is built once at construction and reused on every
 * call.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

/**
 * 从卡片中删除钥匙
 */
public class DeleteNfcCKey implements Call<String> {

    private final Map<String, String> param;

    public DeleteNfcCKey(IssueCardBean issueCardBean) {
        param = issueCardBean.transDeleteParam();
    }

    @Override
    public Response<String> execute() {
        // Any result payload in the wallet response is dropped, and callers see only its code and
        // message.
        VivoWalletResponse<String> deleteCard =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_update_card", param);

        return new Response<>(deleteCard.getCode(), deleteCard.getMessage());
    }
}
