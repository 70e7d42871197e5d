/*
 * Collects the numeric result codes and message strings used for wallet errors, with 0 as the
 * success code.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.constant;

public class OppoErrorCode {
    /**
     * The int codes are unrelated literals with no ordering or ranges, so callers must compare
     * them one by one.
     */
    public static final int OK = 0;
    public static final int ERROR_API_TIME_OUT = 997;
    public static final int ERROR_API_ERROR = 10001;
    public static final int ERROR_API_NFC_ERROR = 9;
    public static final int ERROR_API_NFC_NOT_SUPPORT = 263011;
    /**
     * The message strings are Chinese text, except the two login messages below, which are
     * English.
     */
    public static final String ERROR_API_ERROR_NFC_MESSAGE = "用户切换了oppo帐号,需要删除原有帐号下的车钥匙";
    public static final String ERROR_API_ERROR_NFC_MESSAGE_OTHER = "该机型暂不支持NFC车钥匙功能";
    public static final String ERROR_API_ERROR_MESSAGE = "OPPO钱包获取数据异常";
    public static final String ERROR_API_ERROR_NFC_FAIL = "OPPO钱包获取支持NFC的信息失败";
    public static final String ERROR_API_LOGIN_FAIL = "requestLogin fail";
    public static final String ERROR_API_LOGIN_STATUS_ERROR = "is login fail";
    public static final String ERROR_API_SERVICE_STATUS_ERROR = "连接oppo钱包服务失败";
    public static final String ERROR_API_EXECUTE_ERROR = "执行命令错误";
    public static final String ERROR_API_TRANSACTION_ERROR = "获取TRANSACTIONID错误";
    public static final int KEY_IS_EXIST = 20004;
}
