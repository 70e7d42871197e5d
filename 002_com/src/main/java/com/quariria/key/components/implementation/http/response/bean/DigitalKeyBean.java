/*
 * Mutable carrier for six string fields (keyId, usrid, vin, vckInfo, encKey, df). Each has a plain
 * getter and setter with no checks, so any field may be null or empty.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class DigitalKeyBean {
    /**
     * Every field starts as null, and nothing in this class transforms a value. What a setter
     * stores is exactly what the matching getter returns.
     */
    private String keyId;
    private String usrid;
    private String vin;
    private String vckInfo;
    private String encKey;
    private String df;


    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getUsrid() {
        return usrid;
    }

    public void setUsrid(String usrid) {
        this.usrid = usrid;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVckInfo() {
        return vckInfo;
    }

    public void setVckInfo(String vckInfo) {
        this.vckInfo = vckInfo;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

}
