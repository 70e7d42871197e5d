/*
 * Holds an NFC key's status, card number, creation time and a deprecated integer result, and turns
 * the status string into two yes/no checks.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

@Keep
public class NfcKeyInfo {
    /**
     * These constants hold the same literals that hasNFCCard and noNFCCard compare against, but
     * those methods use the literals directly, so changing a constant alone does not change their
     * behaviour.
     */
    public static final String HAS_NFC_CARD = "0";
    public static final String NO_NFC_CARD = "1";
    private String createTime;

    @Deprecated
    private int result = -1;
    /**
     * Starts as an empty string, so getCardNo returns "" rather than null unless setCardNo is
     * given null.
     */
    private String cardNo = "";
    private String status;

    /**
     * True only for status "0". A null status or any other value, including "1", gives false, so
     * hasNFCCard and noNFCCard can both be false.
     */
    public boolean hasNFCCard() {
        String str = this.status;
        return str != null && str.equals("0");
    }

    public boolean noNFCCard() {
        String str = this.status;
        return str != null && str.equals("1");
    }

    @Keep
    public String getCardNo() {
        return this.cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Keep
    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Keep
    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
