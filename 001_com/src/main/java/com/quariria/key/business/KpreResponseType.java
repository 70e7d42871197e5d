/*
 * Gson type token used to deserialize a SharedKeyKpreResponseBean.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;

final class KpreResponseType extends TypeToken<SharedKeyKpreResponseBean> {

}
