/*
 * Gives Gson the generic type for a wallet response whose result is a String.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;

final class StringResponseType extends TypeToken<VivoWalletResponse<String>> {
}
