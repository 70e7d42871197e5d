package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.walletapi;

/**
 * Result of one OPPO wallet call. resultCode holds the wallet's code, or 10001 for a failure
 * raised on this side; the other fields stay unset unless the call fills them in.
 */
public class OppoWalletResponse {
    /**
     * oppo 返回的错误码
     */
    public int resultCode;
    /**
     * 错误码释义
     */
    public String resultMsg;
    public String cplc;
    /**
     * Has no getter; read the field directly. It stays 0 unless a call sets it.
     */
    public int isSupport;
    public String Transaction;
    public String data;
    /**
     * A Boolean object, so it stays null unless set; unboxing it then throws.
     */
    public Boolean isLogin;

    public OppoWalletResponse(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getCplc() {
        return cplc;
    }

    public String getTransaction() {
        return Transaction;
    }

    public String getData() {
        return data;
    }
}
