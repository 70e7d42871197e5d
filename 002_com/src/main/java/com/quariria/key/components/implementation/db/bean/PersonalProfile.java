/*
 * Holds a user's profile text for one vehicle, keyed by objId. toEncrypt and toDecrypt build new
 * copies in which only vin and userId pass through the shared Resolver, while profile and objId
 * are carried over as they are. Each method returns null when vin or userId is empty, and this
 * object is left untouched.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.security.Resolver;

public class PersonalProfile {

    @PrimaryKey
    private String objId;

    private String vin;
    private String userId;
    private String profile;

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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * 加密
     */
    public PersonalProfile toEncrypt() {
        PersonalProfile encryptData = null;
        // Both identifiers must be non-empty; otherwise null comes back and no Resolver call is
        // made.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getUserId())) {
            encryptData = new PersonalProfile();
            encryptData.setVin(Resolver.getInstance().encrypt(this.getVin()));
            encryptData.setUserId(Resolver.getInstance().encrypt(this.getUserId()));
            // The profile text is not passed to encrypt, so the copy holds the same string as the
            // source object.
            encryptData.setProfile(this.getProfile());
            encryptData.setObjId(this.getObjId());
        }

        return encryptData;
    }

    /**
     * 解密
     */
    public PersonalProfile toDecrypt() {
        PersonalProfile decryptData = null;

        // Same guard as toEncrypt. A copy whose vin or userId is empty cannot be decrypted and
        // yields null.
        if (!TextUtils.isEmpty(this.getVin()) && !TextUtils.isEmpty(this.getUserId())) {
            decryptData = new PersonalProfile();
            decryptData.setVin(Resolver.getInstance().decrypt(this.getVin()));
            decryptData.setUserId(Resolver.getInstance().decrypt(this.getUserId()));
            // Profile is again copied as is, matching toEncrypt, so it round-trips without any
            // Resolver call.
            decryptData.setProfile(this.getProfile());
            decryptData.setObjId(this.getObjId());
        }

        return decryptData;
    }
}
