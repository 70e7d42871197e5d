/*
 * Holds a response's encrypted resData string and decrypts it on demand through CryptoHelper.
 */
package com.quariria.key.components.implementation.http.response;

import android.text.TextUtils;

import com.quariria.key.crypto.CryptoHelper;

public class ResponseData {
    private String resData;

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }

    String getClearJson() {
        // Null or empty resData returns "" without calling decrypt.
        if (TextUtils.isEmpty(getResData())) {
            return "";
        }
        return CryptoHelper.getInstance().decrypt(getResData());
    }
}
