/*
 * Fetches the pass data for a vehicle and device and parses the clear JSON into PassDataBean. Only
 * the body's length is logged. A failed call, an empty body, a parse that yields nothing or a
 * result without passStr each returns code 20000. Otherwise code 0 carries the bean.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.PassDataBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * 获取门禁所需数据
 */
public class RequestPassData implements Call<PassDataBean> {
    // vin码
    private final String vin;
    /**
     * The device identifier is sent to the repository together with the vin.
     */
    private final String deviceId;

    public RequestPassData(String vin, String deviceId) {
        this.vin = vin;
        this.deviceId = deviceId;
    }


    @Override
    public Response<PassDataBean> execute() {
        return getResult(DkRepository.getInstance().requestPass(vin, deviceId));
    }

    private Response<PassDataBean> getResult(DkNfcResponse response) {
        if (!response.isSuccess()) {
            return new Response<>(20000);
        }

        SimpleResponse simpleResponse = response.getServerResult();
        String resultJson = simpleResponse.getClearJson();
        // 门禁数据属敏感信息，只记录长度
        LogUtils.v(this, "请求PassData结果长度：" + (resultJson == null ? 0 : resultJson.length()));
        if (TextUtils.isEmpty(resultJson)) {
            return new Response<>(20000);
        }

        PassDataBean result = null;
        // An exception is logged and leaves result null, which the check below then rejects.
        try {
            result = new Gson().fromJson(resultJson, PassDataBean.class);
        } catch (Exception e) {
            LogUtils.e(this, "parse PassDataBean catch error " + e.getMessage());
        }

        // passStr is the only required field. The vin, userId, keyId and key-history fields may be
        // absent and still pass.
        if (null == result || TextUtils.isEmpty(result.getPassStr())) {
            return new Response<>(20000);
        }

        return new Response<>(0, "success", result);
    }
}
