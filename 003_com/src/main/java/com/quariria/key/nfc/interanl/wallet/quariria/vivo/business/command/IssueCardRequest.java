/*
 * Sends the vivo wallet's issue-card operation with parameters built by the card bean's
 * transToParam, and returns the wallet's code and message as a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

public final class IssueCardRequest {

    private final Map<String, String> params;

    public IssueCardRequest(final IssueCardBean cardBean) {
        this.params = cardBean.transToParam();
    }

    public final Response<String> execute() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_issue_card", params);
        // Any result the wallet returns is ignored; callers see only the code and message.
        return new Response<>(walletResponse.getCode(), walletResponse.getMessage());
    }

}
