/*
 * Builds a RequestApplet from the app id and key id, turns it into JSON with Gson, and sends it
 * through the wallet repository's register request. The reply's code, message and raw response
 * string come back as a Response.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestApplet;

/**
 * 请求实体卡片数据
 */
public final class AppletRequester {

    private final String appId;
    private final String keyId;

    public AppletRequester(String appId, String keyId) {
        this.appId = appId;
        this.keyId = keyId;
    }

    public final Response<String> requestApplet() {
        RequestApplet body = new RequestApplet(appId, keyId);
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().requestRegister(new Gson().toJson(body));
        // A null reply is treated as a wallet timeout and gives code 997 with no result.
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        // The return code string is parsed with Integer.parseInt, so a non-numeric code throws
        // NumberFormatException out of this method.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getResponseStr());
    }
}
