/*
 * Captures List<VirtualkeyBean> as a Gson TypeToken for OwnedKeysListener's parse.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;

import java.util.List;

final class VirtualKeyListType extends TypeToken<List<VirtualkeyBean>> {
}
