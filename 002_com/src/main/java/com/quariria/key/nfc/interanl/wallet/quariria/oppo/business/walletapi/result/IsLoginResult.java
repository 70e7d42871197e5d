/*
 * Holds one nullable Boolean login result; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi.result;

import androidx.annotation.Keep;

@Keep
public class IsLoginResult {
    public Boolean result;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
