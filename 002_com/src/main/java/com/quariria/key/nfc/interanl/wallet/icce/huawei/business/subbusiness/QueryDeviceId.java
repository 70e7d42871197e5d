/*
 * Asks the wallet for the device id tied to a pass type and returns it as the Response data,
 * together with the wallet's code and message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.subbusiness;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant.HuaWeiErrorCode;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaWeiRepository;

public class QueryDeviceId implements Call<String> {
    private final String passType;

    public QueryDeviceId(String passType) {
        this.passType = passType;
    }

    @Override
    public Response<String> execute() {
        return getResult(HuaWeiRepository.getInstance().queryDeviceId(passType));
    }

    protected Response<String> getResult(WalletPassApiResponse response) {
        // No reply within 15 seconds gives code 997 and no device id.
        if (response == null) {
            return new Response<>(HuaWeiErrorCode.ERROR_API_TIME_OUT, "钱包接口超时");
        }
        // The data is the reply's pass device id, set even when the return code is non-zero.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getPassDeviceId());
    }
}
