package com.quariria.key.sdk;

/**
 * 安全算法设置。
 */
public class SDKFeature {

    /**
     * 安全算法
     */
    public enum FEATURE_SECURITY_TYPE {
        /**
         * AES算法实现
         */
        QuariRiaTA_AES,
        /**
         * PKI算法实现
         */
        QuariRiaTA_PKI
    }

}
