/*
 * Starts an account login request through the shared OppoRepository with the stored parameter map.
 * It reports the wallet's isLogin flag as the Boolean result together with its result code and
 * message. A null wallet answer short-circuits to a Response holding only code 997.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName RequestLogin
 * @Description 请求登录OPPO账户
 */
public class RequestLogin implements Call<Boolean> {

    private Map<String, String> map = new HashMap<>();

    public RequestLogin(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Boolean> execute() {
        return getResult(OppoRepository.getInstance().requestLogin(map));
    }

    private Response<Boolean> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Boolean> result;
        if (oppoWalletResponse == null) {
            // Returning early keeps the isLogin read below from dereferencing a null response.
            result = new Response<>(997);
            return result;
        } else {
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg());
        }
        // The result reflects the login state the wallet reported after the request, not merely
        // whether the request was accepted.
        result.setResult(oppoWalletResponse.isLogin);
        return result;
    }
}
