/*
 * Gson type token for a VivoWalletResponse whose result is a CarkeyListResultBean.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;

final class WalletCarkeyListResponseType extends TypeToken<VivoWalletResponse<CarkeyListResultBean>> {
}
