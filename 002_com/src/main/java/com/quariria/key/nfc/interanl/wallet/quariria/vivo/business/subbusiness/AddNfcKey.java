/*
 * Asks the wallet API singleton to add a key to an existing card under the update-card action. The
 * parameter map is built once from the bean in the constructor and reused by every execute call,
 * and only the wallet's code and message come back.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

/**
 * 将钥匙添加到已有卡片 (key2cardkey)
 */
public class AddNfcKey implements Call<String> {

    private final Map<String, String> param;

    /**
     * DeleteNfcCKey sends this same update-card action, so which operation happens depends only on
     * the map that transToUpdateParam builds.
     */
    public AddNfcKey(IssueCardBean issueCardBean) {
        param = issueCardBean.transToUpdateParam();
    }

    @Override
    public Response<String> execute() {
        VivoWalletResponse<String> updateCard =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_update_card", param);

        return new Response<>(updateCard.getCode(), updateCard.getMessage());
    }
}
