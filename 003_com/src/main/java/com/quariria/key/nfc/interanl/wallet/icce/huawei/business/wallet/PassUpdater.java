/*
 * Asks the wallet repository's deletePass call to update a pass after its NFC key has been
 * deleted, sending the pass id, key id and sign. PassDeleteTask supplies the key id and sign it
 * obtained in its earlier steps. The reply's parsed code and message, or 997 when the reply is
 * null, come back without a result.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.wallet;

import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.repository.HuaweiWalletPassRepository;

/**
 * 删除NFC卡后更新pass
 */
public final class PassUpdater {

    private final String passId;
    private final String keyId;
    private final String sign;

    public PassUpdater(String passId, String keyId, String sign) {
        this.passId = passId;
        this.keyId = keyId;
        this.sign = sign;
    }

    public final Response<Object> updatePass() {
        WalletPassApiResponse response = HuaweiWalletPassRepository.getInstance().deletePass(passId, keyId, sign);
        if (null == response) {
            return new Response<>(997, "钱包接口超时");
        }
        return new Response<>(Integer.parseInt(response.getReturnCode()), response.getReturnRes());
    }
}
