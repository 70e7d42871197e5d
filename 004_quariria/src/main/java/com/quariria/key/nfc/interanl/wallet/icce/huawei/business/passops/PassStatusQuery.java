/*
 * Looks up the status of the car key pass for a VIN code on a given device and returns the
 * wallet's WalletPassStatus as the Response data.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.passops;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.WalletPassStatus;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

/**
 * 车钥匙状态查询
 */
public final class PassStatusQuery {
    private final String passId;
    private final String deviceId;

    public PassStatusQuery(String vinCode, String deviceId) {
        passId = vinCode;
        this.deviceId = deviceId;
    }

    public Response<WalletPassStatus> fetchStatus() {
        WalletPassApiResponse response = WalletPassRepository.getInstance()
                .fetchPassStatus(passId, deviceId);
        // A null reply becomes code 997 with no status. Otherwise the status from the reply is
        // passed through as is.
        return null != response
                ? new Response<>(
                Integer.parseInt(response.getReturnCode()),
                response.getReturnRes(),
                response.getPassStatus())
                : new Response<>(997, "钱包接口超时");
    }
}
