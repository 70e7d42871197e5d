/*
 * Bean for one user's offline usage count on one vehicle, stored with objId as primary key.
 * toEncrypt and toDecrypt build new instances where vin, userId and offlineUseNum go through
 * CryptoHelper while objId is copied as is, so the hash key set by the database class stays
 * readable for lookups. Both return null when vin or userId is empty and leave this object
 * untouched.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.crypto.CryptoHelper;

public class OfflineUsage {
    @PrimaryKey
    private String objId;

    private String vin;

    private String userId;

    /**
     * Held as text, so encryption and decryption work on its string form.
     */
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
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getUserId())) {
            return null;
        }

        OfflineUsage offlineUsage = new OfflineUsage();
        offlineUsage.setVin(CryptoHelper.getInstance().encrypt(this.getVin()));
        offlineUsage.setUserId(CryptoHelper.getInstance().encrypt(this.getUserId()));
        // String.valueOf turns a null count into the text "null" before encrypting, so a missing
        // count still stores a value; toDecrypt has no such conversion.
        offlineUsage.setOfflineUseNum(CryptoHelper.getInstance().encrypt(String.valueOf(this.getOfflineUseNum())));
        offlineUsage.setObjId(this.getObjId());

        return offlineUsage;
    }

    public OfflineUsage toDecrypt() {
        // Emptiness is checked on the stored, still-encrypted vin and userId, not on their
        // decrypted values.
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getUserId())) {
            return null;
        }

        OfflineUsage offlineUsage = new OfflineUsage();
        offlineUsage.setVin(CryptoHelper.getInstance().decrypt(this.getVin()));
        offlineUsage.setUserId(CryptoHelper.getInstance().decrypt(this.getUserId()));
        offlineUsage.setOfflineUseNum(CryptoHelper.getInstance().decrypt(this.getOfflineUseNum()));
        offlineUsage.setObjId(this.getObjId());

        return offlineUsage;
    }
}
