/*
 * Holds one certificate's type and content bytes, filled from a CertItemBean by fromCertItem for
 * CertInstaller to hand to storeCertificate.
 */
package com.quariria.key.cert.model;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.bean.CertItemBean;

public final class CertInfoBuilder {
    private int certType = 0;
    private byte[] certContent;
    
    public CertInfoBuilder() {
    }
    
    public final int getCertType() {
        return this.certType;
    }
    
    public final byte[] getCertContent() {
        return this.certContent;
    }
    
    public static CertInfoBuilder fromCertItem(@NonNull CertItemBean certItemBean) {
        CertInfoBuilder builder = new CertInfoBuilder();
        builder.certType = certItemBean.getCertType();
        // The String becomes bytes in the platform default charset, which is UTF-8 on Android.
        builder.certContent = certItemBean.getCertContent().getBytes();
        return builder;
    }
}
