/*
 * Gson type token for a VivoWalletResponse whose result is a String.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;

final class WalletStringResponseType extends TypeToken<VivoWalletResponse<String>> {
}
