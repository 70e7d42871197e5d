/*
 * Requests personalization data for a card from the wallet. The card id, device id and seed are
 * serialized to JSON with Gson and sent through HuaweiWalletPassRepository.requestPersonalize. The
 * reply's response string is then parsed back into a WalletPersonalizeWrapper. Unlike most of the
 * wallet requests here, it returns a parsed body inside the Response.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestPersonalizeBean;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;

public final class PersonalizePassRequest {
    private final String cardId;
    private final String deviceId;
    private final String seed;

    public PersonalizePassRequest(String cardId, String deviceId, String seed) {
        this.cardId = cardId;
        this.deviceId = deviceId;
        this.seed = seed;
    }

    public final Response<WalletPersonalizeWrapper> execute() {
        RequestPersonalizeBean requestPersonalizeBean =
                new RequestPersonalizeBean(cardId, deviceId, seed);
        String json = new Gson().toJson(requestPersonalizeBean);
        WalletPassApiResponse walletPassApi = HuaweiWalletPassRepository.getInstance().requestPersonalize(json);

        return parseResponse(walletPassApi);
    }

    /**
     * Has three outcomes. A null reply gives 997. A body that fails to parse, or parses to null,
     * gives 20000 with an empty message and no result. Otherwise the wallet's return code and
     * message are returned with the wrapper.
     */
    private Response<WalletPersonalizeWrapper> parseResponse(
            WalletPassApiResponse walletPassApiResponse) {
        if (walletPassApiResponse == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            WalletPersonalizeWrapper wrapper = null;
            // Parse errors are logged and swallowed, so they reach the wrapper == null branch;
            // Gson also returns null for a null or empty body.
            try {
                String responseStr = walletPassApiResponse.getResponseStr();
                wrapper =
                        new Gson().fromJson(responseStr, WalletPersonalizeWrapper.class);
            } catch (Exception e) {
                LogUtils.e(this, e.getMessage());
            }
            if (wrapper == null) {
                LogUtils.i(this, "向钱包请求个人化数据失败");
                return new Response<>(20000, "", null);
            } else {
                return new Response<>(
                        Integer.parseInt(walletPassApiResponse.getReturnCode()),
                        walletPassApiResponse.getReturnRes(),
                        wrapper);
            }
        }
    }
}
