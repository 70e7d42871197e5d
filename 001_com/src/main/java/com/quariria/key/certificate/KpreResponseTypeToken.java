/*
 * Captures the KpreResponseBean type for Gson parsing in KpreListener.
 */
package com.quariria.key.certificate;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;

final class KpreResponseTypeToken extends TypeToken<KpreResponseBean> {
}
