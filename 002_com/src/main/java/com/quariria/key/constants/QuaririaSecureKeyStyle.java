package com.quariria.key.constants;

/**
 * 安全密钥种类
 */
public class QuaririaSecureKeyStyle {
    /**
     * 完全钥匙
     */
    public static final int FULL = 1;
    /** 限权钥匙 */
    public static final int LIMITED = 1 << 1;

    /**
     * 可分享钥匙
     */
    public static final int RESHARE = 1 << 2;
}
