/*
 * Gson type token for List<CertStatusBean>, so the element type survives deserialization.
 */
package com.quariria.key.business.digitalkey;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;

import java.util.List;

final class CertStatusListType
        extends TypeToken<List<CertStatusBean>> {
}
