/*
 * Deletes a whole NFC card by sending the delete-card action with the map that transDeleteNFCParam
 * builds once in the constructor. It then wraps the wallet's code and message in a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

/**
 * 删除nfc卡片
 */
public class DeleteNfcCard implements Call<String> {

    private final Map<String, String> param;

    /**
     * DeleteNfcCKey strips a key through the update-card action, while this class uses
     * transDeleteNFCParam and the separate delete-card action.
     */
    public DeleteNfcCard(IssueCardBean issueCardBean) {
        param = issueCardBean.transDeleteNFCParam();
    }

    @Override
    public Response<String> execute() {
        VivoWalletResponse<String> nfcDeleteCard =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_delete_card", param);

        return new Response<>(nfcDeleteCard.getCode(), nfcDeleteCard.getMessage());
    }
}
