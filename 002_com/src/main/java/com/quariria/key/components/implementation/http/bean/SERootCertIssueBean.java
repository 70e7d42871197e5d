/*
 * Payload for issuing a certificate from a CSR, a VIN and a vehicle CSR; each setter returns this
 * for chaining.
 */
package com.quariria.key.components.implementation.http.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SERootCertIssueBean implements Serializable{
    private String csr;

    /**
     * Gson writes vin and vehicleCsr under their primary names and, when reading, also accepts
     * vinNo and vCsr, the keys CertApplyIssueBean writes.
     */
    @SerializedName(value = "vin", alternate = "vinNo")
    private String vin;

    //vehicle csr
    @SerializedName(value = "vehicleCsr", alternate = "vCsr")
    private String vehicleCsr;


    public SERootCertIssueBean setCsr(String csr) {
        this.csr = csr;
        return this;
    }

    public SERootCertIssueBean setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public SERootCertIssueBean setVehicleCsr(String vehicleCsr) {
        this.vehicleCsr = vehicleCsr;
        return this;
    }
}
