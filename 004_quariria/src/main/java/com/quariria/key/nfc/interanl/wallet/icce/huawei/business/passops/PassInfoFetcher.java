/*
 * Fetches pass information for a VIN-keyed car key pass. Only the reply's return code and message
 * are passed on, not any pass data.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

/**
 * 获取车钥匙钱包数据
 */
public final class PassInfoFetcher {
    private final String passId;

    public PassInfoFetcher(String vinCode) {
        passId = vinCode;
    }

    public Response<Object> fetch() {
        WalletPassApiResponse response = WalletPassRepository.getInstance().fetchPassInfo(passId);
        // A null reply means the wallet call timed out and is reported as code 997.
        return null != response
                ? new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes())
                : new Response<>(997, "钱包接口超时");
    }
}
