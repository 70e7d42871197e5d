package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result;

import androidx.annotation.Keep;

@Keep
public class QueryCardInfoResult extends WalletResult {
    /**
     * Stays null when the reply has no data; check it before reading the nested fields.
     */
    private Data data;

    @Keep
    public static class Data {
        /**
         * Gson fills these by name; keyItemCount stays 0 when the key is absent.
         */
        public String aid;
        public int keyItemCount;
    }

    public Data getData() {
        return this.data;
    }
}
