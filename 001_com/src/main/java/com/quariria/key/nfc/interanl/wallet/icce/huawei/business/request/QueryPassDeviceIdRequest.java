/*
 * Asks the wallet, through WalletPassRepository.queryPassDeviceId, for the pass device id tied to
 * a card number. A null reply becomes code 997 with a timeout message and no result. Otherwise the
 * Response carries the parsed return code, the return message and the pass device id, which
 * DeleteNfcKeyTask uses as deviceId.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

public final class QueryPassDeviceIdRequest {
    private final String cardNo;

    public QueryPassDeviceIdRequest(String cardNo) {
        this.cardNo = cardNo;
    }

    public final Response<String> execute() {
        WalletPassApiResponse walletPassApi =
                WalletPassRepository.getInstance().queryPassDeviceId(cardNo);

        if (walletPassApi == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            return new Response<>(
                    Integer.parseInt(walletPassApi.getReturnCode()),
                    walletPassApi.getReturnRes(),
                    walletPassApi.getPassDeviceId());
        }
    }
}
