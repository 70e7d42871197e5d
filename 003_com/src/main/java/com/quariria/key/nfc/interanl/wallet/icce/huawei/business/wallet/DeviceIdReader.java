/*
 * Sends the app id to the wallet repository's confirmPersonalize call and turns the reply into a
 * Response that holds only a code and a message. A null reply becomes code 997, the wallet
 * timeout.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 读取手机ID
 */
public final class DeviceIdReader {

    private final String appId;

    public DeviceIdReader(String appId) {
        this.appId = appId;
    }

    public final Response<Object> readDeviceId() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().confirmPersonalize(appId);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        // The reply's return code is parsed to an int, and no result object is attached.
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
