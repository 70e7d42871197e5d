/*
 * Builds operation "62" from a VIN, a device CSR and a vehicle CSR, encrypted through
 * BaseRequest.encryptParameter. Gson's toString includes the inherited operation, parameters and
 * publicData, leaving out null fields.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.CertApplyIssueBean;

public class ApplyIssueKeyCertRequest extends BaseRequest {


    public ApplyIssueKeyCertRequest(String deviceCsr, String vin, String vehicleCsr) {
        CertApplyIssueBean bean = new CertApplyIssueBean().setVin(vin).setDeviceCsr(deviceCsr).setVehicleCsr(vehicleCsr);
        setParameters(encryptParameter(bean));
    }

    @Override
    protected String initOperation() {
        return "62";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
