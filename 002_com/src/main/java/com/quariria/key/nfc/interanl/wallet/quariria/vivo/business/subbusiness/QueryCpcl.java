/*
 * Reads the device CPLC data from the wallet with the query-cplc action, which takes no
 * parameters, so null is passed as the map. The wallet's code, message and CplcBean are copied
 * into a Response. An exception while reading them is logged and reported as code 20000.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

/**
 * cplc查询
 */
public class QueryCpcl implements Call<CplcBean> {
    private static final String TAG = QueryCpcl.class.getSimpleName();

    @Override
    public Response<CplcBean> execute() {
        VivoWalletResponse<CplcBean> cplcBeanResponse =
                VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_query_cplc", null);
        Response<CplcBean> response = new Response<>();

        // Only the copying is guarded here; an exception thrown by transActionWithWallet itself
        // goes up to the caller.
        try {
            CplcBean cplcBean = cplcBeanResponse.getResult();
            response.setCode(cplcBeanResponse.getCode());
            response.setMessage(cplcBeanResponse.getMessage());
            response.setResult(cplcBean);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            // If getResult throws, the code, message and result setters are all skipped, so
            // message and result keep the new Response's defaults.
            response.setCode(20000);
        }

        return response;
    }
}
