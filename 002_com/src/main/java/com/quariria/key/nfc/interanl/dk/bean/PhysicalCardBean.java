package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * One physical NFC key card of a vin, as listed by the server. Its cardNo is what
 * QuaririaPhysicalNfc.reportLossPhysicalKey and cancelReportLossPhysicalKey take.
 */
@Keep
public class PhysicalCardBean {
    /**
     * 卡号
     */
    private String cardNo;

    /**
     * Null when the server omits cardNo; there is no setter.
     */
    public String getCardNo() {
        return cardNo;
    }
}
