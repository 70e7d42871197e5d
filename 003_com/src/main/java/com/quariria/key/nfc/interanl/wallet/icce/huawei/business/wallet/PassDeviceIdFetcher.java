/*
 * Asks the wallet repository for the device id tied to a pass. The reply comes back as a Response
 * holding the parsed return code, the message, and the device id string as its result. A null
 * reply gives code 997 with no result.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 读取用户DeviceId
 */
public final class PassDeviceIdFetcher {

    private final String passId;

    public PassDeviceIdFetcher(String passId) {
        this.passId = passId;
    }

    public final Response<String> getDeviceId() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().queryDeviceId(passId);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        // PassDeleteTask casts this result to String and uses it for all its later calls.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes(), response.getPassDeviceId());
    }
}
