/*
 * Fetches CPLC data from the vivo wallet through its query-cplc operation, which takes no
 * parameters, and copies the wallet's code, message and CplcBean result into a Response.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

/**
 * @Description: 查询Cplc数据
 */
public class CplcQuery {

    private static final String TAG = CplcQuery.class.getSimpleName();

    public static Response<CplcBean> query() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_query_cplc", null);
        final Response<CplcBean> response = new Response<>();
        // The wallet's code and result are copied whether or not the reply reports success, so
        // callers must judge the outcome from the code.
        try {
            final CplcBean result = (CplcBean) walletResponse.getResult();
            response.setCode(walletResponse.getCode());
            response.setMessage(walletResponse.getMessage());
            response.setResult(result);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            response.setCode(20000);
        }
        return response;
    }
}
