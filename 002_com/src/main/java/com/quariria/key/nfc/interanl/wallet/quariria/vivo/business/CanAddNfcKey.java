/*
 * Asks the vivo wallet, on a new background thread, for the issue-card state of one card code,
 * then reports the outcome through the given callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

public class CanAddNfcKey<T> implements Call<T> {
    /**
     * Holds exactly one entry, cardCode, sent as the wallet query parameters.
     */
    private final Map<String, String> queryParam = new HashMap<>();
    private final QuaririaNfcCallback nfcCallback;
    private Thread execThread;

    public CanAddNfcKey(String cardCode, QuaririaNfcCallback callback) {
        this.nfcCallback = callback;
        queryParam.clear();
        queryParam.put("cardCode", cardCode);
    }

    @Override
    public Response<T> execute() {
        // One instance may run again only after its previous thread has terminated; calling
        // execute while that thread is still alive throws.
        if (execThread != null && !(execThread.getState() == Thread.State.TERMINATED)) {
            throw new IllegalStateException("Cannot execute task:" +
                    " the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                VivoWalletResponse<T> response = VivoWalletApi.instance().transActionWithWallet("vivo_nfc_operation_issue_card_state", queryParam);

                // 1007 is passed through as is; any other code counts as "can add"
                if (response.getCode() == 1007) {
                    nfcCallback.onResult(new NfcApiResponse( response.getCode(), response.getMessage()));
                } else {
                    // The wallet message is kept, but the code is replaced by 0.
                    nfcCallback.onResult(new NfcApiResponse( 0, response.getMessage()));
                }
            }
        });
        execThread.start();

        // Always returns null at once; the outcome only reaches the caller through nfcCallback.
        return null;
    }
}
