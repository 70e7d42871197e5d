/*
 * Carries raw bytes meant for one vehicle, with a flag that tells whether they are sent encrypted;
 * isInvalid checks that both the vin and the data are present.
 */
package com.quariria.key.business.bean;

import android.text.TextUtils;

/**
 * 发往车辆的自定义数据.
 */
public class QuaririaVehicleCustomData {

    //车辆ID
    private String vin;

    //车辆自定义数据
    private byte[] customData;

    //是否加密发送
    private boolean cipher;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    public boolean isCipher() {
        return cipher;
    }

    public void setCipher(boolean cipher) {
        this.cipher = cipher;
    }

    /**
     * 没有车辆ID或没有数据时无效.
     */
    public boolean isInvalid() {
        // Invalid for a null or empty vin, for null data, or for a zero-length array; a one-byte
        // array with any vin text counts as valid.
        return TextUtils.isEmpty(vin) || null == customData || customData.length == 0;
    }
}
