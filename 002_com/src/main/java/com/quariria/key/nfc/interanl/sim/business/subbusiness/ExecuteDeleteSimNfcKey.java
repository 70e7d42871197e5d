/*
 * Deletes the SIM NFC key for a vehicle, mobile number and device by asking DkRepository, then
 * turns its DkNfcResponse into a Response<Boolean> for the Call interface. execute makes the
 * repository call, and getResult maps every failure to code 20000 and a usable body to code 0 with
 * true.
 */
package com.quariria.key.nfc.interanl.sim.business.subbusiness;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * delete sim nfc key.
 */
public class ExecuteDeleteSimNfcKey implements Call<Boolean> {

    private final String vin;
    private final String mobileNo;
    private final String deviceId;

    public ExecuteDeleteSimNfcKey(String vin, String mobileNo, String deviceId) {
        this.vin = vin;
        this.mobileNo = mobileNo;
        this.deviceId = deviceId;
    }

    @Override
    public Response<Boolean> execute() {
        DkNfcResponse nfcResponse = DkRepository.getInstance().deleteSimNFCKey(vin,
                mobileNo, deviceId);
        return getResult(nfcResponse);
    }

    private Response<Boolean> getResult(DkNfcResponse nfcResponse) {
        SimpleResponse response = nfcResponse.getServerResult();
        if (!nfcResponse.isSuccess()) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }
        String resultJson = nfcResponse.getServerResult().getClearJson();
        LogUtils.i(this, "delete sim nfc key result is " + resultJson);
        // TextUtils.isEmpty only rejects null or zero-length text, so whitespace reaches Gson,
        // which returns null for it; the null check below then turns that into code 20000.
        if (TextUtils.isEmpty(response.getClearJson())) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }
        DeleteNfcKeyBean resultBean = new Gson().fromJson(resultJson, DeleteNfcKeyBean.class);
        if (null == resultBean) {
            return new Response<>(20000, "删除SIM卡钥匙异常", null);
        }

        // The parsed bean only has to be non-null, since none of its fields are read before code 0
        // and true are returned.
        return new Response<>(0, "delete sim nfc key failed", true);
    }
}
