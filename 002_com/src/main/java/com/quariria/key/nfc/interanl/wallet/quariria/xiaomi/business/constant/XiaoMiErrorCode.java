/*
 * Integer result codes for failures; each card-operation call returns ERROR_API_TIME_OUT in its
 * Response when the repository hands back no wallet response, such as after its wait expires.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.constant;

public class XiaoMiErrorCode {

    /**
     * 无效参数
     */
    public static final int ERROR_INVALID_PARAM = 1020;
    /**
     * 钱包未安装或存在多个钱包
     */
    public static final int ERROR_WALLET_NOT_INSTALL = 999;
    /**
     * 钱包版本过低 MIWALLET_ERROR_VERSION_NOT_SUPPORT
     */
    public static final int ERROR_WALLET_VERSION_LOW= 1000;
    /**
     * 没找到该卡片信息
     */
    public static final int ERROR_CARD_NOT_EXIST = 2003;
    /**
     * 未知异常
     */
    public static final int ERROR_UNKNOWN_EXCEPTION = 998;
    /**
     * 接口超时 （设备问题）
     */
    public static final int ERROR_API_TIME_OUT = 997;
}
