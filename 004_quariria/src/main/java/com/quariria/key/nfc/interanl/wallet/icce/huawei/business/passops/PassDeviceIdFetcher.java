/*
 * Asks the wallet pass repository for the device id held under a VIN-keyed pass and returns it as
 * the Response data.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

/**
 * 获取车钥匙钱包内的设备ID
 */
public final class PassDeviceIdFetcher {
    private final String passId;

    public PassDeviceIdFetcher(String vinCode) {
        passId = vinCode;
    }

    public Response<String> fetchDeviceId() {
        WalletPassApiResponse response = WalletPassRepository.getInstance().fetchPassDeviceId(passId);
        // A null reply gives code 997 with no device id. Otherwise the code and message come from
        // the reply.
        return null != response
                ? new Response<>(
                Integer.parseInt(response.getReturnCode()),
                response.getReturnRes(),
                response.getPassDeviceId())
                : new Response<>(997, "钱包接口超时");
    }

}
