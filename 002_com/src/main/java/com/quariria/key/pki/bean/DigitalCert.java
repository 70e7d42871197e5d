/*
 * Holds one certificate's raw bytes and its numeric type, with a factory that builds an instance
 * from a downloaded CertItemBean.
 */
package com.quariria.key.pki.bean;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.bean.CertItemBean;

/**
 * Certificate Entity
 */

public class DigitalCert {
    // Root certificate.
    public static final int CERT_TYPE_ROOT = 1;
    // Vehicle OEM certificate.
    public static final int CERT_TYPE_VEHICLE_OEM = 2;
    // Device OEM certificate.
    public static final int CERT_TYPE_DEVICE_OEM = 3;
    // Vehicle certificate.
    public static final int CERT_TYPE_VEHICLE = 4;
    // Secure element root certificate.
    public static final int CERT_TYPE_SE_ROOT = 5;
    // Mobile device certificate.
    public static final int CERT_TYPE_DEVICE = 6;

    /**
     * Raw certificate content; loadFrom fills it from the item's content string using getBytes,
     * which applies the platform default charset.
     */
    private byte[] data;

    /**
     * Zero means unset, so isValid is false until a type from 1 to 6 is set.
     */
    private int type = 0;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getCertData() {
        return getData();
    }

    public boolean isValid() {
        // True only for the six CERT_TYPE_ values 1 to 6; for example, 0 or 7 gives false.
        return this.type > 0 && this.type < 7;
    }

    public static DigitalCert loadFrom(@NonNull CertItemBean certItem) {

        DigitalCert digitalCert = new DigitalCert();
        // The type is copied unchecked here, so an out-of-range value is kept and only isValid
        // reveals it.
        digitalCert.setType(certItem.getCertType());
        digitalCert.setData(certItem.getCertContent().getBytes());

        return digitalCert;
    }
}
