/*
 * Builds operation "64" from a VIN and a device CSR, reusing the bean type of operation "62" but
 * leaving its vehicle CSR unset. The payload is encrypted through encryptParameter.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.CertApplyIssueBean;

public class DownloadKeyCertRequest extends BaseRequest {

    public DownloadKeyCertRequest(String vin, String deviceCsr) {
        CertApplyIssueBean bean = new CertApplyIssueBean().setVin(vin).setDeviceCsr(deviceCsr);
        setParameters(encryptParameter(bean));
    }

    @Override
    protected String initOperation() {
        return "64";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }


}
