/*
 * Holds one key certificate as a type code plus raw content bytes, converted from the server's
 * CertItemBean through fromBean.
 */
package com.quariria.key.cert;

import androidx.annotation.NonNull;

import com.quariria.key.components.implementation.http.bean.CertItemBean;

/**
 * 蓝牙钥匙证书获取的bean
 */
public final class CertInfo {

    /**
     * 证书类型
     */
    private int certType = 0;
    /**
     * 证书内容
     */
    private byte[] certContent;

    /**
     * 获取证书类型
     *
     * @return 证书类型
     */
    public int getCertType() {
        return certType;
    }

    /**
     * 获取证书内容
     *
     * @return 证书内容
     */
    public byte[] getCertContent() {
        return certContent;
    }

    /**
     * 通过服务器获取的证书的bean转换成SDK内部使用的CertInfo
     * @param certItem 证书bean
     */
    public static CertInfo fromBean(@NonNull CertItemBean certItem) {
        CertInfo certInfo = new CertInfo();
        certInfo.certType = certItem.getCertType();
        // The bytes come from getBytes() on the bean's content. A CertInfo built with the default
        // constructor keeps type 0 and null content.
        certInfo.certContent = certItem.getCertContent().getBytes();
        return certInfo;
    }

}
