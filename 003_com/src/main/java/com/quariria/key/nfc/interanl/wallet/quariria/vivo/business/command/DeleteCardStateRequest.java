/*
 * Sends the vivo wallet's delete-card-state operation for a single card code and returns the
 * wallet's code and message as a Response without a result.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command;

import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public final class DeleteCardStateRequest {

    private final Map<String, String> params = new HashMap<>();

    public DeleteCardStateRequest(final String cardCode) {
        // The map holds only this one key; a null card code is stored as a null value, which
        // HashMap accepts.
        params.put("cardCode", cardCode);
    }

    public final Response<String> execute() {
        final VivoWalletResponse walletResponse = VivoWalletApi.instance()
                .transActionWithWallet("vivo_nfc_operation_delete_card_state", params);
        return new Response<>(walletResponse.getCode(), walletResponse.getMessage());
    }

}
