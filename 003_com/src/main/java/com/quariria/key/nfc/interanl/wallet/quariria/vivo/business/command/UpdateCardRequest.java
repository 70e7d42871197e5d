/*
 * Sends the vivo wallet's update-card operation with parameters built by the card bean's
 * transToUpdateParam, and returns the wallet's code and message as a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

public final class UpdateCardRequest {

    private final Map<String, String> params;

    public UpdateCardRequest(final IssueCardBean cardBean) {
        this.params = cardBean.transToUpdateParam();
    }

    public final Response<String> execute() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_update_card", params);
        // Any result payload in the reply is dropped; only the code and message reach the caller.
        return new Response<>(walletResponse.getCode(), walletResponse.getMessage());
    }
}
