package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * SIM卡NFC钥匙操作结果; result "1" means done and "3" still in progress, kept as a string.
 */
@Keep
public class SimNfcOperationResultBean {
    /**
     * 操作结果
     */
    private String result;

    /**
     * Compare as strings, e.g. "1".equals(result), since the result may be null.
     */
    public String getResult() {
        return result;
    }
}
