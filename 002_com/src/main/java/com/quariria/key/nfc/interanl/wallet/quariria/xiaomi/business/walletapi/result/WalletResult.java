/*
 * Base wallet reply holding a numeric result code and message as public fields.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result;

import androidx.annotation.Keep;

@Keep
public class WalletResult {
    public int resultCode;
    public String resultMsg;
}
