package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result;

import androidx.annotation.Keep;

/**
 * The wallet's JSON reply: code, message and a data string that holds the call's own JSON.
 */
@Keep
public class BaseWalletResult {
    public int resultCode;
    public String resultMsg;
    /**
     * Holds JSON text of its own; parse it a second time into the call's result type.
     */
    private String data;

    public String getData() {
        return data;
    }
}
