/*
 * Certificate status reply made of a status code from the constants below and the certificate
 * serial number.
 */
package com.quariria.key.components.implementation.http.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertStatusBean implements Serializable {
    /**
     * A reply without a status leaves certStatus at 0, which matches none of these codes.
     */
    public static final int VALID = 1;
    public static final int EXPIRED = 2;
    public static final int REVOKED = 3;
    public static final int FROZEN = 4;

    @SerializedName("status")
    public int certStatus;
    @SerializedName("serialNumber")
    public String certSerialNumber;
}
