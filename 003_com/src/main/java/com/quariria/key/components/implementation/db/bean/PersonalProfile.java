/*
 * Bean for one user's profile on one vehicle, keyed by objId. toEncrypt and toDecrypt return new
 * instances with vin and userId passed through CryptoHelper while profile and objId are copied
 * unchanged, so the profile text is stored as given. Both return null when vin or userId is empty.
 */
package com.quariria.key.components.implementation.db.bean;

import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.PrimaryKey;
import com.quariria.key.crypto.CryptoHelper;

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

    public PersonalProfile toEncrypt() {
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getUserId())) {
            return null;
        }

        PersonalProfile personalProfile = new PersonalProfile();
        personalProfile.setVin(CryptoHelper.getInstance().encrypt(this.getVin()));
        personalProfile.setUserId(CryptoHelper.getInstance().encrypt(this.getUserId()));
        // Profile is copied as is; only the identifying fields go through CryptoHelper.
        personalProfile.setProfile(this.getProfile());
        // objId stays plain so it matches the MD5 key used for lookups.
        personalProfile.setObjId(this.getObjId());

        return personalProfile;
    }

    public PersonalProfile toDecrypt() {
        // Emptiness is tested on the stored values before they are decrypted.
        if (TextUtils.isEmpty(this.getVin()) || TextUtils.isEmpty(this.getUserId())) {
            return null;
        }

        PersonalProfile personalProfile = new PersonalProfile();
        personalProfile.setVin(CryptoHelper.getInstance().decrypt(this.getVin()));
        personalProfile.setUserId(CryptoHelper.getInstance().decrypt(this.getUserId()));
        personalProfile.setProfile(this.getProfile());
        personalProfile.setObjId(this.getObjId());

        return personalProfile;
    }
}
