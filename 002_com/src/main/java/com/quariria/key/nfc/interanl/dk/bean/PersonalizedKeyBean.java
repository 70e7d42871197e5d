/*
 * Gson fills this bean in RequestPersonalizeFromServer, which accepts it when either the token or
 * the nested personalization object is present.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 个性化数据bean
 */
@Keep
public class PersonalizedKeyBean {

    private String token;

    /**
     * Gson reads the JSON key walletObject, not the Java field name, into this field, so renaming
     * the key breaks parsing.
     */
    @SerializedName("walletObject")
    private HWPersonalizedInfoBean personalizeInfo;

    public HWPersonalizedInfoBean getPersonalizeInfo() {
        return personalizeInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Keep
    public static class HWPersonalizedInfoBean {
        public RequestBody requestBody;
        public String signature;
        public int confirmCode;

        @Keep
        public static class RequestBody {
            public String serialNumber;
            public String encryptAppletPersonalizeFields;
            public String encryptSessionKey;
            public String passTypeIdentifier;
        }
    }
}
