/*
 * Requests personalization data for a vehicle key, sending the key operation type, a JSON string
 * built by the caller and the device ID, and parses the clear JSON into PersonalizedKeyBean. Every
 * failure path returns code 20000 with one shared failure message and no data. Success returns
 * code 0 with message "NFC:success". Only the body's length reaches the log.
 */
package com.quariria.key.nfc.interanl.dk.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.DkRepository;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.response.DkNfcResponse;

/**
 * 个性化数据下发
 */
public class RequestPersonalizeFromServer implements Call<PersonalizedKeyBean> {
    // vin码
    private final String vin;
    //钥匙ID
    private final String keyId;
    //钥匙操作类型
    private final int keyOperationType;
    //组装的json
    private final String wrapperJson;
    // 设备标识
    private final String deviceId;

    /**
     * The values are stored as given and passed unchanged to the repository, in this order, when
     * execute runs.
     */
    public RequestPersonalizeFromServer(String vin, String keyId, int keyOperationType,
                                        String wrapperJson, String deviceId) {
        this.vin = vin;
        this.keyId = keyId;
        this.keyOperationType = keyOperationType;
        this.wrapperJson = wrapperJson;
        this.deviceId = deviceId;
    }

    @Override
    public Response<PersonalizedKeyBean> execute() {
        return getResult(DkRepository.getInstance()
                .requestPersonalizeFromServer(vin, keyId, keyOperationType, wrapperJson, deviceId));
    }

    private Response<PersonalizedKeyBean> getResult(DkNfcResponse response) {
        SimpleResponse simpleResponse = response.getServerResult();
        if (!response.isSuccess()) {
            return new Response<>(20000, "服务端下发个性化数据异常", null);
        }
        String mKeyJson = simpleResponse.getClearJson();
        // 个性化数据含token与会话密钥，只记录长度
        LogUtils.i(this, "query personalize length is " + (mKeyJson == null ? 0 : mKeyJson.length()));
        if (TextUtils.isEmpty(mKeyJson)) {
            return new Response<>(20000, "服务端下发个性化数据异常", null);
        }

        PersonalizedKeyBean personalizeInfoBean = null;
        // A parse exception is logged and leaves the bean null, which the check below rejects.
        try {
            personalizeInfoBean = new Gson().fromJson(mKeyJson, PersonalizedKeyBean.class);
        } catch (Exception ex) {
            LogUtils.e(this, "catch exception when parse HWPersonalizedKeyBean " + ex.getMessage());
        }

        // The bean is rejected only when it is null, or when both the token is empty and
        // personalizeInfo is null. For example, a body holding only walletObject passes with a
        // null token, and a body holding only a token passes with null personalizeInfo.
        if (null == personalizeInfoBean
                || (TextUtils.isEmpty(personalizeInfoBean.getToken())
                && null == personalizeInfoBean.getPersonalizeInfo())) {
            return new Response<>(20000, "服务端下发个性化数据异常", null);
        }

        return new Response<>(0, "NFC:success", personalizeInfoBean);
    }

}
