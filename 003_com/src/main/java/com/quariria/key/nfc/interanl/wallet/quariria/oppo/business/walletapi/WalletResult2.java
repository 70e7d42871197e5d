/*
 * Result holder shared by both wallet layers. Failures carry code 10001, and call-specific fields
 * stay at their defaults unless a parsed reply sets them.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi;

public final class WalletResult2 {
    public Boolean isLoggedIn;
    public String data;

    public WalletResult2(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg =  resultMsg;
    }

    /**
     * oppo 返回的错误码
     */
     public int resultCode;
    /**
     * 错误码释义
     */
    public String resultMsg;
    public String cplc;
    public String transactionId;
    public int isSupport;


    public WalletResult2() {

    }
}
