/*
 * Gives Gson the full generic type needed to parse a wallet response carrying a CplcBean result.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;

final class CplcResponseType extends TypeToken<VivoWalletResponse<CplcBean>> {
}
