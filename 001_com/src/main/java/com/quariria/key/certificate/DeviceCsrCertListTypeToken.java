/*
 * Captures List<CertItemBean> as a Gson type for the device-CSR certificate reply.
 */
package com.quariria.key.certificate;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.implementation.http.bean.CertItemBean;

import java.util.List;

final class DeviceCsrCertListTypeToken extends TypeToken<List<CertItemBean>> {
}
