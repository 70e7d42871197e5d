/*
 * Gives Gson the full generic type needed to parse a wallet response whose result is a
 * CarkeyListResultBean.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;

final class CarkeyListResponseType extends TypeToken<VivoWalletResponse<CarkeyListResultBean>> {
}
