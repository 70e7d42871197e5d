/*
 * Carries pass data fields (vin, user id, key id, pass string) and a list of earlier device keys,
 * which callers see only as a list of their key ids.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;

@Keep
public class PassDataBean {
    private String keyId;
    private ArrayList<DeviceKeyBean> previousKeyList = new ArrayList<>();
    private String passStr;
    private String userId;
    private String vin;

    public String getVin() {
        return this.vin;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public String getPassStr() {
        return this.passStr;
    }

    /**
     * Builds a fresh list on each call, so changing the result does not touch this bean. Ids keep
     * the source order and any duplicates, e.g. keys with ids A, B, A give [A, B, A].
     */
    public ArrayList<String> getPreviousKeyIdList() {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<DeviceKeyBean> arrayList = this.previousKeyList;
        // A null list gives an empty result rather than null.
        if (arrayList == null) {
            return result;
        }
        Iterator<DeviceKeyBean> it = arrayList.iterator();
        while (it.hasNext()) {
            DeviceKeyBean bean = it.next();
            result.add(bean.keyId);
        }
        return result;
    }
}
