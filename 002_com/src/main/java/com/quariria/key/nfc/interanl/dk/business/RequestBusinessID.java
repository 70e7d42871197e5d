/*
 * Sends a vehicle's vin and the cplc to the repository's business-ID request and parses the clear
 * JSON into BusinessBean. A failed call, an empty body or a Gson exception each returns code
 * 20000. Otherwise code 0 carries the parsed bean.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;

public class RequestBusinessID implements Call<BusinessBean> {
    // vin码
    private final String vin;
    // cplc
    private final String cplc;

    /**
     * RequestBusinessID  包含了业务ID
     *
     * @param vin  vin码
     * @param cplc cplc
     */
    public RequestBusinessID(String vin, String cplc) {
        this.vin = vin;
        this.cplc = cplc;
    }


    @Override
    public Response<BusinessBean> execute() {
        return getResult(DkRepository.getInstance().requestBusinessID(vin, cplc));
    }

    private Response<BusinessBean> getResult(DkNfcResponse response) {
        // The server result is read before the success check but used only after it.
        SimpleResponse simpleResponse = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }
        String resultJson = simpleResponse.getClearJson();
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }
        BusinessBean businessBean = null;
        try {
            // A parse exception is logged and returned at once as code 20000, unlike the classes
            // that defer to a later null check.
            businessBean = new Gson().fromJson(resultJson, BusinessBean.class);
        } catch (Exception ex) {
            LogUtils.e(this, "parse BusinessBean catch error " + ex.getMessage());
            return new Response<>(20000);
        }

        return new Response<>(0, "success", businessBean);
    }
}
