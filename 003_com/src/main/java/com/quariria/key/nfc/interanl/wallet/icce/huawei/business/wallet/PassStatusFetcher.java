/*
 * Asks the wallet repository for the status of one pass under an app id. The reply comes back as a
 * Response whose result is the WalletPassStatus, next to the parsed return code and message. A
 * null reply means a timeout and gives code 997.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.WalletPassStatus;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

public final class PassStatusFetcher {

    private final String appId;
    private final String passId;

    public PassStatusFetcher(String appId, String passId) {
        this.appId = appId;
        this.passId = passId;
    }

    /**
     * The status is attached whatever the return code is, so callers should check isSuccess before
     * they read the result.
     */
    public final Response<WalletPassStatus> getPassStatus() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().queryPassStatus(appId, passId);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getPassStatus());
    }
}
