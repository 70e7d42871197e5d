/*
 * Fetches business info for a key id and token through the DkNfcRequester singleton and maps the
 * reply to a Response<BusinessBean>. A failed request, an empty decrypted body or a Gson parse
 * error each yield code 20000. Otherwise the result is code 0 with the parsed bean.
 */
package com.quariria.key.nfc.interanl.dk.command;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkNfcRequester;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;

public final class BusinessInfoQuery {

    private final String keyId;
    private final String token;

    public BusinessInfoQuery(String keyId, String token) {
        this.keyId = keyId;
        this.token = token;
    }

    public Response<BusinessBean> getBusinessInfo() {
        // The requester returns its DkNfcResponse directly, so this method finishes only when that
        // call does.
        DkNfcResponse dkNfcResponse = DkNfcRequester.getInstance().getBusinessId(keyId,token);
        return parseBusinessBean(dkNfcResponse);
    }


    /**
     * Returns 20000 on request failure, an empty body or a parse error.
     */
    private Response<BusinessBean> parseBusinessBean(DkNfcResponse dkNfcResponse) {

        // This is read before the success check, but it is used only after the check passes.
        SimpleResponse bizResponse = dkNfcResponse.getServerResult();
        if (!dkNfcResponse.isSuccess()) {
            return new Response<>(20000);
        }

        String businessBeanStr = bizResponse.getClearJson();
        if(TextUtils.isEmpty(businessBeanStr)){
            return new Response<>(20000);
        }

        BusinessBean businessBean = null;

        try {
            businessBean = new Gson().fromJson(businessBeanStr, BusinessBean.class);
        } catch (Exception e) {
            // The exception message is logged, and the parse error becomes a 20000 response
            // instead of a thrown exception.
            LogUtils.e(this, "parse BusinessBean catch error "+ e.getMessage());
            return new Response<>(20000);
        }

        return new Response<>(0, "success", businessBean);
    }
}
