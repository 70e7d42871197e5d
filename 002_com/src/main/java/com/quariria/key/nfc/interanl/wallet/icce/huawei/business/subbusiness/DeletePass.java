/*
 * Deletes a pass identified by type and id, passing the sign string along, through the
 * repository's 15 second call, then maps the reply to a Response.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class DeletePass implements Call<Object> {
    private final String passType;
    private final String passId;
    private final String sign;

    public DeletePass(String passType, String passId, String sign) {
        this.passType = passType;
        this.passId = passId;
        this.sign = sign;
    }

    @Override
    public Response<Object> execute() {
        return getResult(HuaWeiRepository.getInstance().deletePass(passType, passId, sign));
    }

    /**
     * Protected so a subclass can change the mapping; null becomes code 997, otherwise the reply's
     * code and message are copied with no data.
     */
    protected Response<Object> getResult(WalletPassApiResponse response) {
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
