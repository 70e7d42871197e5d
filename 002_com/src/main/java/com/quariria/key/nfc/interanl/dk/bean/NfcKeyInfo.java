/*
 * Carries the server's answer on whether the car side holds an NFC key; Gson fills it in
 * QueryNfcKeyInfoFromServer. The status string is compared against the two constants, while the
 * int result field is deprecated and starts at -1.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * 查询NFC是否有钥匙接口返回结果
 */
@Keep
public class NfcKeyInfo {
    /**
     * 车机端有NFC钥匙
     */
    public static final String HAS_NFC_CARD = "0";

    /**
     * 车机端没有NFC钥匙
     */
    public static final String NO_NFC_CARD = "1";

    @Deprecated
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * 默认值为空字符串("")
     */
    private String cardNo = "";

    /**
     * 车机端NFC钥匙的状态<br/>
     * 0：车机端拥有NFC钥匙；1：车机端没有NFC钥匙<br/>
     * {@link #HAS_NFC_CARD}、{@link #NO_NFC_CARD}
     */
    private String status;

    private String createTime;

    /**
     * 判断当前钥匙状态<br/>
     */
    public boolean hasNFCCard() {
        // The check is null-safe. An absent status, or any value other than "0" and "1", makes
        // both this and noNFCCard return false, so the two are not complements.
        return status != null && status.equals(HAS_NFC_CARD);
    }

    public boolean noNFCCard() {
        return status != null && status.equals(NO_NFC_CARD);
    }


    @Keep
    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Keep
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Keep
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
