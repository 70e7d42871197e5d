/*
 * Captures the generic type List<CertStatusBean> so Gson can deserialize the status reply as a
 * list.
 */
package com.quariria.key.business.localkey;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;

import java.util.List;

final class CertStatusListToken extends TypeToken<List<CertStatusBean>> {}
