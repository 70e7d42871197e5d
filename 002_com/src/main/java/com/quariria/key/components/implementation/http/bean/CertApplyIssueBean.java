/*
 * Payload for a certificate application carrying a device CSR, a VIN and a vehicle CSR, which Gson
 * writes under the keys dkCsr, vinNo and vCsr. Each setter returns this, so the whole payload can
 * be filled in one chained expression.
 */
package com.quariria.key.components.implementation.http.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertApplyIssueBean implements Serializable {
    @SerializedName("dkCsr")
    private String deviceCsr;

    @SerializedName("vinNo")
    private String vin;

    @SerializedName("vCsr")
    private String vehicleCsr;

    public CertApplyIssueBean setDeviceCsr(String deviceCsr) {
        this.deviceCsr = deviceCsr;
        return this;
    }

    public CertApplyIssueBean setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public CertApplyIssueBean setVehicleCsr(String vehicleCsr) {
        this.vehicleCsr = vehicleCsr;
        return this;
    }
}
