package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

/**
 * Result of one wallet call: the wallet's code and message, plus the data a call fills in.
 */
public class XiaoMiWalletResponse {
    /**
     * 0 means success; 998 is set for any exception during a wallet call, 999 and 1000 by
     * WalletChecker. Other codes come from the wallet reply.
     */
    public int resultCode;
    public String resultMsg;
    /**
     * Set only by getSeId, and only when the reply has data.
     */
    private String cplc;
    /**
     * seid and userId have setters here but no getters.
     */
    private String seid;
    private String userId;
    /**
     * Set only by queryCardInfo, and only when the reply has data.
     */
    private String aid;
    /**
     * Stays 0 unless queryCardInfo sets it, so 0 also means not filled in.
     */
    private int keyItemCount;

    /**
     * Only the code and message are set here; the other fields are filled afterwards through
     * setters.
     */
    public XiaoMiWalletResponse(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getKeyItemCount() {
        return keyItemCount;
    }

    public void setKeyItemCount(int keyItemCount) {
        this.keyItemCount = keyItemCount;
    }
}
