/*
 * Deletes the car key pass identified by a VIN code through the wallet pass repository and maps
 * the reply to a Response.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

/**
 * 删除车钥匙钱包数据
 */
public final class PassDeleter {
    private final String passId;

    public PassDeleter(String vinCode) {
        passId = vinCode;
    }

    public Response<Object> delete() {
        WalletPassApiResponse response = WalletPassRepository.getInstance().deletePass(passId);
        // No reply yields code 997 (wallet API timed out) with no data.
        return null != response
                ? new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes())
                : new Response<>(997, "钱包接口超时");
    }
}
