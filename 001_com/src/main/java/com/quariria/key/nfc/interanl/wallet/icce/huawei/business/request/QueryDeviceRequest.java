/*
 * Queries the wallet about the device for appId through WalletPassRepository.queryDevice and
 * returns only a status. A null reply gives code 997 with a timeout message; otherwise the return
 * code is parsed to int and returned with the message, and no result payload is set.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

public final class QueryDeviceRequest {
    private final String appId;

    public QueryDeviceRequest(String appId) {
        this.appId = appId;
    }

    public final Response<Object> execute() {
        WalletPassApiResponse walletPassApi =
                WalletPassRepository.getInstance().queryDevice(appId);

        if (walletPassApi == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            return new Response<>(
                    Integer.parseInt(walletPassApi.getReturnCode()), walletPassApi.getReturnRes());
        }
    }
}
