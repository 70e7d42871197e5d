/*
 * Records an offline use count for one user on one vehicle, keyed by objId. toEncrypt and
 * toDecrypt return new copies whose vin, userId and count have passed through the shared Resolver.
 * objId is copied unchanged in both directions. Either method returns null when vin or userId is
 * empty, and this object is never modified.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.security.Resolver;

public class OfflineUsage {

    @PrimaryKey
    private String objId;
    private String vin;
    private String userId;
    private String offlineUseNum;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOfflineUseNum() {
        return offlineUseNum;
    }

    public void setOfflineUseNum(String offlineUseNum) {
        this.offlineUseNum = offlineUseNum;
    }

    public OfflineUsage toEncrypt() {
        OfflineUsage temp = null;
        // The guard checks only vin and userId, so an empty or null count does not stop the copy
        // from being built.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getUserId())) {
            temp = new OfflineUsage();
            temp.setVin(Resolver.getInstance().encrypt(this.getVin()));
            temp.setUserId(Resolver.getInstance().encrypt(this.getUserId()));
            // String.valueOf turns a null count into the text "null" before it is encrypted.
            // toDecrypt, by contrast, hands the stored value to decrypt directly.
            temp.setOfflineUseNum(Resolver.getInstance().encrypt(String.valueOf(this.getOfflineUseNum())));
            temp.setObjId(this.getObjId());
        }

        return temp;
    }

    public OfflineUsage toDecrypt() {
        OfflineUsage temp = null;

        // Mirrors the encrypt guard, so only a copy that has both identifiers can be decrypted.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getUserId())) {
            temp = new OfflineUsage();
            temp.setVin(Resolver.getInstance().decrypt(this.getVin()));
            temp.setUserId(Resolver.getInstance().decrypt(this.getUserId()));
            temp.setOfflineUseNum(Resolver.getInstance().decrypt(this.getOfflineUseNum()));
            temp.setObjId(this.getObjId());
        }

        return temp;
    }
}
