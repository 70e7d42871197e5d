/*
 * Bean pairing a vehicle vin with calibration data text, with vin itself as the primary key.
 * toEncrypt and toDecrypt each return a new instance with both fields passed through CryptoHelper,
 * leaving this object unchanged, and return null if either field is empty. Because the key field
 * is encrypted too, the stored key is the encrypted vin rather than the plain one.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.crypto.CryptoHelper;

public class CalibrateData {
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
        return "CalibrateData: vin = " + this.getVin() + " calibrateData = " + this.getCalibrateData();
    }

    public CalibrateData toEncrypt() {
        // Both fields are required, so a record with a vin but empty calibration data cannot be
        // encrypted.
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getCalibrateData())) {
            return null;
        }

        CalibrateData calibrateData = new CalibrateData();
        calibrateData.setVin(CryptoHelper.getInstance().encrypt(this.getVin()));
        calibrateData.setCalibrateData(CryptoHelper.getInstance().encrypt(this.getCalibrateData()));

        return calibrateData;
    }

    public CalibrateData toDecrypt() {
        // Emptiness is tested on the stored, still-encrypted values before decrypting.
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getCalibrateData())) {
            return null;
        }

        CalibrateData calibrateData = new CalibrateData();
        calibrateData.setVin(CryptoHelper.getInstance().decrypt(this.getVin()));
        calibrateData.setCalibrateData(CryptoHelper.getInstance().decrypt(this.getCalibrateData()));

        return calibrateData;
    }
}
