package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;

import java.util.List;

/**
 * 拥有钥匙列表
 */
final class OwnedKeyListType extends TypeToken<List<VirtualkeyBean>> {

}
