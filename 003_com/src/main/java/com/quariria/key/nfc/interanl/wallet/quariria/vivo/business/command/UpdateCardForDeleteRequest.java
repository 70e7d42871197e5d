/*
 * Sends the vivo wallet's update-card operation, the same operation name UpdateCardRequest uses,
 * but with parameters from the card bean's transDeleteParam. Only the wallet's code and message
 * are returned.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

public final class UpdateCardForDeleteRequest {

    private final Map<String, String> params;

    public UpdateCardForDeleteRequest(final IssueCardBean cardBean) {
        this.params = cardBean.transDeleteParam();
    }

    public final Response<String> execute() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_update_card", params);
        // The delete-flavoured update differs from a plain update only in the parameter map built
        // in the constructor.
        return new Response<>(walletResponse.getCode(), walletResponse.getMessage());
    }

}
