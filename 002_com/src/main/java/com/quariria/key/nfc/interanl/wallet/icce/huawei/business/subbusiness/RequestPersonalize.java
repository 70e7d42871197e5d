/*
 * Requests personalization data for a pass. The type id, serial number and token go into a
 * RequestPersonalizeBean, which is sent as JSON through the repository. The reply's response
 * string is then parsed into a WalletPersonalizeWrapper, which becomes the Response data.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestPersonalizeBean;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.WalletPersonalizeWrapper;

public class RequestPersonalize implements Call<WalletPersonalizeWrapper> {
    private final String passTypeId;
    private final String serialNumber;
    private final String token;

    public RequestPersonalize(String passTypeId, String serialNumber, String token) {
        this.passTypeId = passTypeId;
        this.serialNumber = serialNumber;
        this.token = token;
    }

    @Override
    public Response<WalletPersonalizeWrapper> execute() {
        RequestPersonalizeBean bean = new RequestPersonalizeBean(passTypeId, serialNumber, token);
        return getResult(HuaWeiRepository.getInstance().requestPersonalize(new Gson().toJson(bean)));
    }

    /**
     * There are three outcomes. No reply gives 997, and a reply whose string cannot be parsed into
     * a wrapper gives 20000 with null data. Otherwise the wallet's own code and message come back
     * with the wrapper.
     */
    private Response<WalletPersonalizeWrapper> getResult(WalletPassApiResponse response) {
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }
        WalletPersonalizeWrapper wrapper = null;
        // Any exception from reading or parsing the string is logged and leaves wrapper null, so
        // that case falls into the 20000 branch below.
        try {
            String json = response.getResponseStr();
            Gson gson = new Gson();
            wrapper = gson.fromJson(json, WalletPersonalizeWrapper.class);
        } catch (Exception e){
            LogUtils.e(this,e.getMessage());
        }

        if (null == wrapper) {
            LogUtils.i(this, "向钱包请求个人化数据失败");
            return new Response<>(HuaWeiErrorCode.NFC_INVALID_SERVICE, "请求个性化数据失败", null);
        }

        // The wallet's return code is still parsed and returned, so a parsed wrapper can come with
        // a non-zero code.
        return new Response<>(Integer.parseInt(response.getReturnCode()),response.getReturnRes(),wrapper);
    }
}
