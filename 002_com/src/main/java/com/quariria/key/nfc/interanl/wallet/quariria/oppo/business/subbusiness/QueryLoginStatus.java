/*
 * Queries the account login state through the shared OppoRepository with the stored parameter map.
 * It returns the wallet's isLogin flag as the Boolean result beside its result code and message.
 * When the repository returns null, the Response holds code 997 and no login flag is set.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName QueryLoginStatus
 * @Description 查询Oppo账户登录状态
 */
public class QueryLoginStatus implements Call<Boolean> {

    /**
     * The empty HashMap is discarded by the constructor, which stores the caller's own map
     * reference instead.
     */
    private Map<String, String> map = new HashMap<>();

    public QueryLoginStatus(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Boolean> execute() {
        return getResult(OppoRepository.getInstance().queryLoginstatus(map));
    }

    private Response<Boolean> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Boolean> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // isLogin is copied after the code and message are in place, so a failing code still
        // carries whatever flag the wallet reported.
        result.setResult(oppoWalletResponse.isLogin);
        return result;
    }
}
