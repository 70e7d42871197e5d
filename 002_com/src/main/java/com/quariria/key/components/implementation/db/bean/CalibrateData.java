/*
 * Holds one vehicle's calibration text keyed by its VIN and makes transformed copies of it.
 * toEncrypt runs both fields through the shared Resolver's encrypt, and toDecrypt runs them
 * through its decrypt. Neither method changes this object: each returns a new instance or null.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.security.Resolver;

public class CalibrateData {
    /**
     * The VIN is the primary key, and toEncrypt transforms it too, so an encrypted copy carries
     * the encrypt output as its key rather than the plain VIN.
     */
    @PrimaryKey
    private String vin;
    private String calibrateData;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCalibrateData() {
        return calibrateData;
    }

    public void setCalibrateData(String calibrateData) {
        this.calibrateData = calibrateData;
    }

    @Override
    public String toString() {
        return "CalibrateData: vin = " + getVin() + " calibrateData = " + getCalibrateData();
    }

    /**
     * 加密
     */
    public CalibrateData toEncrypt() {
        CalibrateData encryptData = null;
        // Both fields must be non-empty. If either is null or "", the method returns null instead
        // of a half-filled copy, so callers have to check the result.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getCalibrateData())) {
            encryptData = new CalibrateData();
            encryptData.setVin(Resolver.getInstance().encrypt(this.getVin()));
            encryptData.setCalibrateData(Resolver.getInstance().encrypt(this.getCalibrateData()));
        }

        return encryptData;
    }

    /**
     * 解密
     */
    public CalibrateData toDecrypt() {
        CalibrateData decryptData = null;

        // Same guard as toEncrypt: an empty VIN or an empty calibration string yields null.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getCalibrateData())) {
            decryptData = new CalibrateData();
            decryptData.setVin(Resolver.getInstance().decrypt(this.getVin()));
            decryptData.setCalibrateData(Resolver.getInstance().decrypt(this.getCalibrateData()));
        }

        return decryptData;

    }
}
