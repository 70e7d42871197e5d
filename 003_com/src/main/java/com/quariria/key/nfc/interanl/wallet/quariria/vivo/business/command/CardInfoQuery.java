/*
 * Asks the vivo wallet for one card's information by card code and turns the reply into a Response
 * carrying a CardListBean. The constructor fills a one-entry parameter map, and execute sends it
 * with the query-card-info operation. On a successful reply, the eSE result string inside a
 * CarkeyListResultBean is parsed from JSON with Gson.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.google.gson.Gson;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CardListBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public final class CardInfoQuery {

    private final Map<String, String> params = new HashMap<>();

    public CardInfoQuery(final String cardCode) {
        params.put("cardCode", cardCode);
    }

    public final Response<CardListBean> execute() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_query_card_info", params);
        final Response<CardListBean> response = new Response<>();
        // A failed wallet reply skips parsing and passes the wallet's own code and message through
        // unchanged.
        if (walletResponse.isSuccess()) {
            CardListBean result;
            try {
                final CarkeyListResultBean carkeyListResultBean = (CarkeyListResultBean) walletResponse.getResult();
                final String result1 = carkeyListResultBean.getEseResult();
                Gson gson = new Gson();
                result = gson.fromJson(result1, CardListBean.class);
            } catch (Exception e) {
                response.setCode(1203);
                response.setMessage("eSE查询卡信息失败");
                return response;
            }

            // The code is read from the fresh response object, which nothing has set on this path,
            // so it is whatever Response starts with.
            return new Response<>(response.getCode(), "success", result);
        }
        response.setCode(walletResponse.getCode());
        response.setMessage(walletResponse.getMessage());
        return response;
    }

}
