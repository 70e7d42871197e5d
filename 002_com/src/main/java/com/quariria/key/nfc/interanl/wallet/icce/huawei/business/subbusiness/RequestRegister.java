/*
 * Requests registration for a pass. The type and id are wrapped in a RequestApplet, serialized
 * with Gson and sent through the repository's 15 second call. The reply's raw response string
 * becomes the Response data without being parsed.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.bean.RequestApplet;

public class RequestRegister implements Call<String> {
    private final String passType;
    private final String passId;


    public RequestRegister(String passType, String passId) {
        this.passType = passType;
        this.passId = passId;
    }

    @Override
    public Response<String> execute() {
        RequestApplet request = new RequestApplet(passType, passId);

        return getResult(HuaWeiRepository.getInstance().requestRegister(new Gson().toJson(request)));
    }

    private Response<String> getResult(WalletPassApiResponse response) {
        // Null means the wait ended without a reply, so code 997 is returned with no data.
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }
        // The code, message and raw string all come from the same reply, and the caller must parse
        // the string itself.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getResponseStr());
    }
}
