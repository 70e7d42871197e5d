/*
 * Carries the outcome of one wallet call: resultCode and resultMsg are public fields, while aid,
 * key item count and cplc are filled only by the query methods that receive them.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

public final class ApiResult {
    private String aid;
    private String cplc;
    private int keyItemCount;
    public int resultCode;
    public String resultMsg;

    public ApiResult() {
    }

    /**
     * Used both for local codes such as 998 and 999 and for codes copied from a parsed service
     * reply.
     */
    public ApiResult(int i, String str) {
        this.resultCode = i;
        this.resultMsg = str;
    }

    public final String getCplc() {
        return this.cplc;
    }

    public final void setCplc(String str) {
        this.cplc = str;
    }

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(String str) {
        this.aid = str;
    }

    public final int getKeyItemCount() {
        return this.keyItemCount;
    }

    public final void setKeyItemCount(int i) {
        this.keyItemCount = i;
    }
}
