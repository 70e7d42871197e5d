/*
 * Carries the outcome of one wallet call back to its caller: a status code and message set at
 * construction, plus device production data, key count and card AID that only some queries fill
 * in.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

/**
 * 钱包操作结果实体.
 */
public final class WalletOperationResult {
    /**
     * Public and mutable, unlike the later fields; the service treats zero from its availability
     * check as permission to proceed.
     */
    public int resultCode; // 操作结果状态码.
    public String resultMsg; // 操作结果描述.
    private String cplc; // 设备生产数据.
    private int keyItemCount; // 钥匙总数.
    private String aid; // 卡 AID.

    /**
     * 构造函数.
     */
    public WalletOperationResult() {
        //do nothing
    }

    /**
     * 构造函数.
     *
     * @param resultCode 状态码.
     * @param resultMsg  结果信息.
     */
    public WalletOperationResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }


    public final String getCplc() {
        return cplc;
    }

    public final void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final int getKeyItemCount() {
        return keyItemCount;
    }

    public final void setKeyItemCount(int keyItemCount) {
        this.keyItemCount = keyItemCount;
    }
}
