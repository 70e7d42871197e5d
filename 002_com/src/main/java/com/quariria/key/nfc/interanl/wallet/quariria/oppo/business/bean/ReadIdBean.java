package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply of the read-key-id transaction: one result per APDU, a good one ending in "9000".
 */
@Keep
public class ReadIdBean {
    private boolean succeed;
    /**
     * Null when the reply has no results array. Check it as well as succeed.
     */
    private List<ResultsBean> results;

    public boolean isSucceed() {
        return succeed;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    @Keep
    public static class ResultsBean {
        /**
         * One APDU response string; a good one ends in "9000".
         */
        public String result;
    }
}
