/*
 * Defines protected key-status codes 0 to 6 and a log tag for subclasses to use. It holds no state
 * or behaviour, and DigitalKeyManager declares the same status values privately instead of
 * inheriting them.
 */
package com.quariria.key.business.key;

public class BaseKeyManager {

    protected static final String TAG = "AESKeyManager";
    /**
     * 已删除
     */
    protected static final int KEY_STATUS_DELETED = 0;
    /**
     * 已创建（开始时间在未来时间）
     */
    protected static final int KEY_STATUS_CREATED = 1;
    /**
     * 使用中（开始时间<当前时间<结束时间）
     */
    protected static final int KEY_STATUS_IN_USE = 2;
    /**
     * 已吊销
     */
    protected static final int KEY_STATUS_REVOKED = 3;
    /**
     * 已过期（结束时间小于当前时间）
     */
    protected static final int KEY_STATUS_EXPIRED = 4;
    /**
     * 冻结
     */
    protected static final int KEY_STATUS_FROZEN = 5;
    /**
     * 失效
     */
    protected static final int KEY_STATUS_INVALID = 6;

}
