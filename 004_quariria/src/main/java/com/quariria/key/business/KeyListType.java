/*
 * Gives Gson the generic List<VirtualkeyBean> type needed to parse shared-key results.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;

import java.util.List;

final class KeyListType extends TypeToken<List<VirtualkeyBean>> {

}
