/*
 * Plain mutable holder of five strings: a certificate, a device id, a public key, a vehicle id and
 * a signature. It is the type that KeyOperator.createParams returns. Setters store values as given
 * with no checks, and every field stays null until it is set.
 */
package com.quariria.key.certificate;

public final class TaInfoHolder {

    private String certificate;
    private String deviceId;
    private String publicKey;
    private String vehicleId;
    private String signature;

    public final String getCertificate() {
        return this.certificate;
    }

    public final void setCertificate(String value) {
        this.certificate = value;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(String value) {
        this.deviceId = value;
    }

    public final String getPublicKey() {
        return this.publicKey;
    }

    public final void setPublicKey(String value) {
        this.publicKey = value;
    }

    public final String getVehicleId() {
        return this.vehicleId;
    }

    public final void setVehicleId(String value) {
        this.vehicleId = value;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final void setSignature(String value) {
        this.signature = value;
    }
}
