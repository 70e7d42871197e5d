/*
 * Gives Gson the type of a single CertItemBean for the SE-ROOT reply.
 */
package com.quariria.key.certificate;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.CertItemBean;

final class CertItemTypeToken extends TypeToken<CertItemBean> {
}
