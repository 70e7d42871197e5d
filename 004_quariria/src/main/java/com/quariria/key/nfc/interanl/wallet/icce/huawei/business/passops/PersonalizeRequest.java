/*
 * Sends a key personalization request through the Huawei wallet pass repository, with card id,
 * device id and key data serialized to JSON, and parses the reply string into a
 * WalletPersonalizeWrapper.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestPersonalizeBean;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;

/**
 * 钥匙个人化接口请求类
 */
public final class PersonalizeRequest {
    private final String cardId;
    private final String deviceId;
    private final String keyData;

    public PersonalizeRequest(String cardId, String deviceId, String keyData) {
        this.cardId = cardId;
        this.deviceId = deviceId;
        this.keyData = keyData;
    }

    public Response<WalletPersonalizeWrapper> requestPersonalize() {
        String requestBean = new Gson().toJson(
                new RequestPersonalizeBean(cardId, deviceId, keyData));
        return parsePersonalize(HuaweiWalletPassRepository.getInstance()
                .requestPersonalize(requestBean));
    }

    /**
     * There are three outcomes. No reply gives 997 (timeout). A reply string that fails to parse,
     * or that Gson maps to null such as a null or empty string, gives 20000 with an empty message.
     * Otherwise the reply's code and message carry the wrapper.
     */
    private Response<WalletPersonalizeWrapper> parsePersonalize(WalletPassApiResponse response) {
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }

        WalletPersonalizeWrapper wrapper = null;
        try {
            String responseStr = response.getResponseStr();
            wrapper = new Gson().fromJson(responseStr, WalletPersonalizeWrapper.class);
        } catch (Exception ex) {
            LogUtils.e(this, ex.getMessage());
        }

        if (null == wrapper) {
            LogUtils.i(this, "向钱包请求个人化数据失败");
            return new Response<>(20000, "", null);
        }
        // The return code is parsed only once a wrapper exists.
        return new Response<>(
                Integer.parseInt(response.getReturnCode()),
                response.getReturnRes(),
                wrapper);
    }

}
