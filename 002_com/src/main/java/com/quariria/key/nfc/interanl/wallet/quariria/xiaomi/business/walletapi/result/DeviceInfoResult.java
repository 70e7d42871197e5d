/*
 * Wallet reply whose data part carries three strings, cplc, seid and userId, next to the
 * resultCode and resultMsg inherited from WalletResult. The androidx @Keep marks keep these
 * classes and their members through code shrinking.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result;

import androidx.annotation.Keep;

@Keep
public class DeviceInfoResult extends WalletResult {
    /**
     * Null until setData is called, and getData returns it without a check.
     */
    private DeviceInfo data;

    @Keep
    public static class DeviceInfo {
        private String cplc;
        private String seid;
        private String userId;

        public String getSeid() {
            return this.seid;
        }

        public void setSeid(String seid) {
            this.seid = seid;
        }

        public String getCplc() {
            return this.cplc;
        }

        public void setCplc(String cplc) {
            this.cplc = cplc;
        }

        public String getUserId() {
            return this.userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public DeviceInfo getData() {
        return this.data;
    }

    public void setData(DeviceInfo data) {
        this.data = data;
    }
}
