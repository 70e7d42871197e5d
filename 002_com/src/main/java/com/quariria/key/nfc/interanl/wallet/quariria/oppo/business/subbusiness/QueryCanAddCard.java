/*
 * Asks the shared OppoRepository whether an NFC card can be added for the stored parameters. It
 * turns the wallet's isSupport flag into a Boolean result next to the wallet's code and message,
 * and gives code 997 alone when the answer is null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness;

import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.repository.OppoRepository;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.OppoWalletResponse;

import java.util.Map;

public class QueryCanAddCard implements Call<Boolean> {

    /**
     * Final and set once in the constructor, so every execute call on this object sends the same
     * map.
     */
    private final Map<String, String> map;

    public QueryCanAddCard(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public Response<Boolean> execute() {
        return getResult(OppoRepository.getInstance().canAddNFCCard(map));
    }

    private Response<Boolean> getResult(OppoWalletResponse oppoWalletResponse) {
        Response<Boolean> result;
        if (oppoWalletResponse == null) {
            result = new Response<>(997);
        } else {
            // Only isSupport equal to 1 gives true. For example, 1 yields Boolean.TRUE, while 0, 2
            // or any other value yields Boolean.FALSE.
            result = new Response<>(oppoWalletResponse.resultCode, oppoWalletResponse.getResultMsg(),
                    Boolean.valueOf(oppoWalletResponse.isSupport == 1));
        }
        return result;
    }
}
