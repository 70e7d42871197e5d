/*
 * Asks the wallet repository to add the pass with the given id and turns the reply into a Response
 * with only a code and a message. A null reply is reported as timeout code 997, and no result
 * object is ever attached.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 获取添加卡片的应答
 */
public final class PassFetcher {

    private final String passId;

    public PassFetcher(String passId) {
        this.passId = passId;
    }

    public final Response<Object> fetchPass() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().addPass(passId);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
