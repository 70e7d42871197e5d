/*
 * Updates the wallet data of a VIN-keyed car key pass for one device, passing the token along, and
 * reduces the reply to its return code and message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

/**
 * 车钥匙钱包数据更新
 */
public final class PassUpdater {
    private final String passId;
    private final String token;
    private final String deviceId;

    public PassUpdater(String vinCode, String token, String deviceId) {
        passId = vinCode;
        this.token = token;
        this.deviceId = deviceId;
    }

    public Response<Object> update() {
        WalletPassApiResponse response
                = WalletPassRepository.getInstance().updatePass(passId, token, deviceId);
        // A null reply is treated as a timeout and reported as code 997.
        return null != response
                ? new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes())
                : new Response<>(997, "钱包接口超时");
    }
}
