/*
 * Status codes for a secure key, each a distinct power of two from 1 to 64, so several statuses
 * can be combined with bitwise OR into one mask and tested with AND.
 */
package com.quariria.key.constants;

public class QuaririaSecureKeyStatus {
    /**
     * 已删除
     */
    public static final int KEY_STATUS_DELETED = 1;
    /**
     * 已添加
     */
    public static final int KEY_STATUS_CREATED = 2;
    /**
     * 在线使用
     */
    public static final int KEY_STATUS_IN_USE = 4;
    /**
     * 被撤回
     */
    public static final int KEY_STATUS_REVOKED = 8;
    /**
     * 过期
     */
    public static final int KEY_STATUS_EXPIRED = 16;
    /**
     * 已冻结
     */
    public static final int KEY_STATUS_FROZEN = 32;
    /**
     * 安全密钥数据已失效
     */
    public static final int KEY_STATUS_INVALID = 64;
}
