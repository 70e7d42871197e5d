/*
 * Holds one certificate's type and content as bytes, built from a server CertItemBean through
 * fromBean.
 */
package com.quariria.key.cert;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.bean.CertItemBean;

public final class CertHolder {
    // 证书类型
    private int certType = 0;
    // 证书内容
    private byte[] certContent;

    public final int getCertType() {
        return certType;
    }

    public final byte[] getCertContent() {
        return certContent;
    }

    /**
     * 解析bean内容
     *
     * @param certItemBean 服务器数据
     * @return 本类实例
     */
    public static CertHolder fromBean(@NonNull CertItemBean certItemBean) {
        CertHolder certHolder = new CertHolder();
        certHolder.certType = certItemBean.getCertType();
        // getBytes uses the platform default charset; certType stays 0 only if fromBean is never
        // used.
        certHolder.certContent = certItemBean.getCertContent().getBytes();
        return certHolder;
    }
}
