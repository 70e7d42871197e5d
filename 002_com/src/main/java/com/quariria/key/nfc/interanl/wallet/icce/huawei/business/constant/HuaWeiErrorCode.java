/*
 * Integer result codes that the wallet call classes put into a Response, next to codes parsed from
 * wallet replies.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei.business.constant;

public class HuaWeiErrorCode {
    public static final int OK = 0;
    public static final int ERROR_API_TIME_OUT = 997;
    public static final int ERROR_INVALID_PARAM = 1020;

    public static final int NFC_INVALID_SERVICE = 20000;
    public static final int NFC_HW_LOW_VERSION = 93006;
}
