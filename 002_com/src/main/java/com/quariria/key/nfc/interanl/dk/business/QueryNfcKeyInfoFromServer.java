/*
 * Asks the server whether the car side of a vehicle holds an NFC key for a device, and parses the
 * clear JSON into NfcKeyInfo, which exposes hasNFCCard and noNFCCard. A null repository response,
 * a failed call, an empty body or an unparseable one each yields code 20000. Success yields code 0
 * with the parsed object.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

public class QueryNfcKeyInfoFromServer implements Call<NfcKeyInfo> {
    private final String vin;
    private final String deviceId;

    public QueryNfcKeyInfoFromServer(String vin, String deviceId) {
        this.vin = vin;
        this.deviceId = deviceId;
    }

    @Override
    public Response<NfcKeyInfo> execute() {
        return getResult(DkRepository.getInstance().getNfcKeyInfo(vin, deviceId));
    }

    private Response<NfcKeyInfo> getResult(DkNfcResponse response) {
        // A null response is turned into the failure code before any of its members is read.
        if (null == response) {
            return new Response<NfcKeyInfo>(20000);
        }
        SimpleResponse simpleResponse = response.getServerResult();

        if (!response.isSuccess()) {
            return new Response<NfcKeyInfo>(20000);
        }

        String resultJson = simpleResponse.getClearJson();
        // Only the body's length is logged, with 0 when the body is null, never its content.
        LogUtils.i(this, "NFC钥匙信息长度：" + (resultJson == null ? 0 : resultJson.length()));
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<NfcKeyInfo>(20000);
        }

        NfcKeyInfo queryResult = null;
        try {
            // An exception is logged and leaves queryResult null, which the check below rejects.
            // The JSON literal null ends there too.
            queryResult = new Gson().fromJson(resultJson, NfcKeyInfo.class);
        } catch (Exception ex) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + ex.getMessage());
        }

        if (queryResult == null) {
            return new Response<NfcKeyInfo>(20000);
        }
        return new Response<>(0, "NFC:Success", queryResult);
    }
}
