/*
 * Requests personalization data from the wallet. The app id, card id and secret go into a
 * RequestPersonalizeBean, which is sent as JSON through the wallet repository. The reply's
 * response string is then parsed into a WalletPersonalizeWrapper. Three outcomes are possible:
 * code 997 when there is no reply, code 20000 when the body cannot be parsed, and otherwise the
 * reply's own return code with the parsed wrapper as the result.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestPersonalizeBean;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;

/**
 * 请求个人化数据
 */
public final class PersonalizeRequester {
    private final String appId;
    private final String cardId;
    private final String secret;

    public PersonalizeRequester(String appId, String cardId, String secret) {
        this.appId = appId;
        this.cardId = cardId;
        this.secret = secret;
    }

    public final Response<WalletPersonalizeWrapper> requestPersonalize() {
        RequestPersonalizeBean requestPersonalizeBean = new RequestPersonalizeBean(appId, cardId, secret);
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().requestPersonalize(new Gson().toJson(requestPersonalizeBean));
        Response result = parsePersonalize(response);
        return result;
    }

    /**
     * The null check must come first because the parsing below reads from the response.
     */
    private Response<WalletPersonalizeWrapper> parsePersonalize(WalletPassApiResponse response) {
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        WalletPersonalizeWrapper personalize = null;
        // A parse exception is logged and swallowed, so it falls through to the null check below,
        // which reports it as code 20000.
        try {
            personalize = new Gson().fromJson(response.getResponseStr(), WalletPersonalizeWrapper.class);
        } catch (Exception e) {
            LogUtils.e(this, e.getMessage());
        }
        // A null wrapper results either from a swallowed exception or from Gson, which returns
        // null for a null or empty body.
        if (null == personalize) {
            LogUtils.i(this, "向钱包请求个人化数据失败");
            return new Response<>(20000, "请求个性化数据失败", null);
        }
        // Once the body has parsed, the wrapper is returned even if the return code shows a
        // failure, so callers must check isSuccess.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), personalize);
    }
}
