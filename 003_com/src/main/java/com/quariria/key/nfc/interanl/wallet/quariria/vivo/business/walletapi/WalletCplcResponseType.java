/*
 * Gson type token capturing a VivoWalletResponse with a CplcBean result.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;

final class WalletCplcResponseType extends TypeToken<VivoWalletResponse<CplcBean>> {
}
