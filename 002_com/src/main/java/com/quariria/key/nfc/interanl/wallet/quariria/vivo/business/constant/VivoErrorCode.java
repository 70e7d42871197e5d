/*
 * Collects numeric result codes as static final int constants: 0 for success, then general and
 * wallet codes grouped under the Chinese section comments. As compile-time constants, their values
 * are copied into every class that uses them, so changing one needs those classes rebuilt.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.constant;

public class VivoErrorCode {
    public final static int OK = 0;

    public final static int NFC_INVALID_PARAM = 104;

    /** 错误码 **/
    public final static int WALLET_TIMEOUT = 997;                   //超时
    public final static int WALLET_COMMON_ERROR = 998;              //通用失败
    public final static int WALLET_NOT_INSTALL = 999;               //Wallet未安装

    /** vivo错误码 **/
    public final static int WALLET_HARDWARE_NOT_SUPPORT = 1007;  //当前机器不支持NFC硬件或NFC功能关闭
    public final static int WALLET_VERSION_LOWER = 1403;            //版本过低
    public final static int WALLET_CARD_SIZE_LIMIT = 1404;          //超过规则规定的最大卡数量
    public final static int WALLET_CARD_ALREADY_EXISTED = 1046;  //卡片已存在
    public final static int WALLET_CARD_ALSO_ISSUED = 1406;         //车钥匙卡片在卡袋中已经发行

    public final static int VIVO_ERROR_NO_CARD = 1000;
    public final static int ERROR_INVALID_PARAM = 1020;                 //参数无效
    public final static int KEY_IS_EXIST = 20004;
    /**
     * QueryCardInfo sets this code itself when the card data in a successful reply cannot be
     * parsed, not only when the wallet reports it.
     */
    public final static int VIVO_ERROR_1203 = 1203;                      // eSE查询卡信息失败
}
