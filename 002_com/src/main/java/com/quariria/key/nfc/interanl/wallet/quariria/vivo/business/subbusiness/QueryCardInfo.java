/*
 * Queries the wallet for a card's info by "cardCode", then uses Gson to parse the JSON text in the
 * result's eseResult field into a CardListBean. A wallet failure passes the wallet's code and
 * message straight through. A parse failure becomes code 1203 with a fixed message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.google.gson.Gson;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CardListBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.constant.VivoErrorCode;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询数字钥匙信息
 */
public class QueryCardInfo implements Call<CardListBean> {
    private static final String TAG = QueryCardInfo.class.getSimpleName();

    private final Map<String, String> param = new HashMap<>();

    public QueryCardInfo(String cardId) {
        param.put("cardCode", cardId);
    }

    @Override
    public Response<CardListBean> execute() {
        // The wallet call is typed to return a CarkeyListResultBean, whose eseResult string holds
        // the card data to parse.
        VivoWalletResponse<CarkeyListResultBean> queryCardInfo = VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_query_card_info", param);
        Response<CardListBean> response = new Response<>();

        // Returns early so parsing never runs on a failed reply, and that response carries no
        // result.
        if (!queryCardInfo.isSuccess()) {
            response.setCode(queryCardInfo.getCode());
            response.setMessage(queryCardInfo.getMessage());

            return response;
        }

        CardListBean cardListBean;        //数字钥匙信息
        // A null result makes getResult().getEseResult() throw, and this catch turns that into
        // 1203 just as it does for malformed JSON.
        try {
            cardListBean = new Gson().fromJson(queryCardInfo.getResult().getEseResult(), CardListBean.class);
        } catch (Exception e) {
            response.setCode(VivoErrorCode.VIVO_ERROR_1203);
            response.setMessage("eSE查询卡信息失败");

            return response;
        }

        // The code comes from the freshly built response, which nothing above changed on this
        // path, so it is Response's default and not the wallet's code. The message is the fixed
        // "success".
        return new Response<>(response.getCode(), "success", cardListBean);
    }
}
