/*
 * Fetches the status of a card's pass from HuaweiWalletPassRepository.queryPassStatus, using
 * cardNo and appId. A null reply yields code 997 with a timeout message and no status. Otherwise
 * the reply's WalletPassStatus is returned as the result, together with the return code parsed to
 * int and the return message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.WalletPassStatus;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

public final class QueryPassStatusRequest {
    private final String cardNo;
    private final String appId;

    public QueryPassStatusRequest(String cardNo, String appId) {
        this.cardNo = cardNo;
        this.appId = appId;
    }

    public final Response<WalletPassStatus> execute() {
        WalletPassApiResponse walletPassApi =
                HuaweiWalletPassRepository.getInstance().queryPassStatus(cardNo, appId);
        if (walletPassApi == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            WalletPassStatus status = walletPassApi.getPassStatus();
            return new Response<>(
                    Integer.parseInt(walletPassApi.getReturnCode()), walletPassApi.getReturnRes(), status);
        }
    }
}
