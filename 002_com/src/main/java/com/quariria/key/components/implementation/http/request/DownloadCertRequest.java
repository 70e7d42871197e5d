/*
 * Builds operation "63", whose encrypted parameters hold a serial number in a SerialNumberBean.
 * Gson serializes the request fields in toString.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.SerialNumberBean;

public class DownloadCertRequest extends BaseRequest {
    public DownloadCertRequest(String serialNumber) {
        setParameters(encryptParameter(new SerialNumberBean().setSerialNumber(serialNumber)));
    }

    @Override
    protected String initOperation() {
        return "63";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
