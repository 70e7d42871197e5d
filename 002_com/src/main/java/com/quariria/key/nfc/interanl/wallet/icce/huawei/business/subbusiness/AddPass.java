/*
 * Adds a pass from its data string by calling the repository's addPass, which waits up to 90
 * seconds, and maps the reply to a Response.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class AddPass implements Call<Object>{
    private final String passData;

    public AddPass(String passData) {
        this.passData = passData;
    }

    @Override
    public Response<Object> execute() {
        return getResult(HuaWeiRepository.getInstance().addPass(passData));
    }

    private Response<Object> getResult(WalletPassApiResponse response) {
        // A null reply means the repository's wait ended without an answer, and it is reported as
        // code 997.
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }

        // The wallet's return code arrives as a string, and parseInt throws NumberFormatException
        // if it is not a decimal integer.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
