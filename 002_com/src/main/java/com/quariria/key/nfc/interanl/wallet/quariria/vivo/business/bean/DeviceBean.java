/*
 * Groups a secure element ID, a CPLC string and a user ID; each pair of accessors just reads or
 * replaces one field, and unset fields stay null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

@Keep
public class DeviceBean {
    private String seid;
    private String cplc;
    private String userId;

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
