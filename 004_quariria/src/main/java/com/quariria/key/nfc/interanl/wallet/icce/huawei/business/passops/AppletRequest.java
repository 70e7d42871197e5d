/*
 * Builds a JSON body from an applet id and token, sends it through the wallet pass repository, and
 * turns the wallet's reply into a Response whose data is the raw reply string.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestApplet;

/**
 * Applet 请求类
 */
public final class AppletRequest {
    private final String aid;
    private final String token;

    public AppletRequest(String aid, String token) {
        this.aid = aid;
        this.token = token;
    }

    public Response<String> requestApplet() {
        String postBody = new Gson().toJson(new RequestApplet(aid, token));
        WalletPassApiResponse response = WalletPassRepository.getInstance().requestApplet(postBody);
        // A null reply is reported as code 997 (wallet API timed out). Otherwise the reply's
        // return code must be a decimal integer string, or parseInt throws.
        return null != response
                ? new Response<>(
                        Integer.parseInt(response.getReturnCode()),
                        response.getReturnRes(),
                        response.getResponseStr())
                : new Response<>(997, "钱包接口超时");
    }
}
