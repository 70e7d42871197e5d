/*
 * Sends the pass id to the wallet repository's confirmRegister call and returns the reply's code
 * and message as a Response without a result. When the repository returns null, the Response
 * carries timeout code 997 and a timeout message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 确认注册
 */
public final class PassInfoFetcher {

    private final String passId;

    public PassInfoFetcher(String passId) {
        this.passId = passId;
    }

    public final Response<Object> fetchPassInfo() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().confirmRegister(passId);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
