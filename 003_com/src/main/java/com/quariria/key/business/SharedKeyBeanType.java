/*
 * Captures SharedKeyKpreResponseBean as a Type for Gson parsing in SharedKeyDownloadListener.
 */
package com.quariria.key.business;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;

final class SharedKeyBeanType extends TypeToken<SharedKeyKpreResponseBean> {
}
