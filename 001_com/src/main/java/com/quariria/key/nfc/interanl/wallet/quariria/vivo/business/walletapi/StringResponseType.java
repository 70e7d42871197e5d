/*
 * Captures VivoWalletResponse<String> for Gson. It is used for every operation except the two
 * queries.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;

final class StringResponseType extends TypeToken<VivoWalletResponse<String>> {
    StringResponseType() {
    }
}
