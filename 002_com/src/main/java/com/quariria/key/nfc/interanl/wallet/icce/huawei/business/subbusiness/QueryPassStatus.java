/*
 * Queries the status of one pass, by type and id, through the repository and returns the SDK's
 * WalletPassStatus object as the Response data.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.WalletPassStatus;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class QueryPassStatus implements Call<WalletPassStatus> {
    private final String passType;
    private final String passId;

    public QueryPassStatus(String passType, String passId) {
        this.passType = passType;
        this.passId = passId;
    }

    @Override
    public Response<WalletPassStatus> execute() {
        return getResult(HuaWeiRepository.getInstance().queryPassStatus(passType, passId));
    }

    private Response<WalletPassStatus> getResult(WalletPassApiResponse response) {
        // A null reply after the 15 second wait becomes code 997 with no status.
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }
        // The status is passed through exactly as the SDK returns it, alongside the parsed return
        // code, whatever that code is.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getPassStatus());
    }
}
