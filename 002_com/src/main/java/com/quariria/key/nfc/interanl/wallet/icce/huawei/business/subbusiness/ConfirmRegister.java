/*
 * Sends the register confirmation body through the repository with its 15 second wait and turns
 * the reply into a Response holding only a code and a message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class ConfirmRegister implements Call<Object> {
    private final String confirmBody;

    public ConfirmRegister(String body) {
        this.confirmBody = body;
    }

    @Override
    public Response<Object> execute() {
        return getResult(HuaWeiRepository.getInstance().confirmRegister(confirmBody));
    }

    /**
     * A null reply becomes the 997 timeout code, and a non-numeric return code makes parseInt
     * throw.
     */
    private Response<Object> getResult(WalletPassApiResponse response) {
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }

        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
