/*
 * Asks the wallet, through WalletPassRepository.deletePass, to delete the pass given by appId,
 * passId and signature. A null reply becomes code 997 with a timeout message; otherwise the return
 * code string is parsed to int and returned with the return message.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.request;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.WalletPassRepository;

public final class DeletePassRequest {
    private final String appId;
    private final String passId;
    private final String signature;

    public DeletePassRequest(String appId, String passId, String signature) {
        this.appId = appId;
        this.passId = passId;
        this.signature = signature;
    }

    public final Response<Object> execute() {
        WalletPassApiResponse walletPassApi =
                WalletPassRepository.getInstance().deletePass(appId, passId, signature);

        if (walletPassApi == null) {
            return new Response<>(997, "钱包接口超时");
        } else {
            return new Response<>(
                    Integer.parseInt(walletPassApi.getReturnCode()), walletPassApi.getReturnRes());
        }
    }
}
