/*
 * Issues a new card by sending the issue-card action with the map that transToParam builds once
 * from the bean. The reply is reduced to its code and message, and each execute call repeats the
 * request with the same map.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.Map;

/**
 * 发行数字钥匙
 */
public class IssueCard implements Call<String> {

    private final Map<String, String> param;

    public IssueCard(IssueCardBean issueCardBean) {
        param = issueCardBean.transToParam();
    }

    @Override
    public Response<String> execute() {
        VivoWalletResponse<String> addCard =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_issue_card", param);

        return new Response<>(addCard.getCode(), addCard.getMessage());
    }
}
