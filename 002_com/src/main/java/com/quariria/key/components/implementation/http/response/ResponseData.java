/*
 * Wraps a response's resData string and turns it into plain JSON by passing it to Resolver's
 * decrypt.
 */
package com.quariria.key.components.implementation.http.response;

import android.text.TextUtils;

import com.quariria.key.security.Resolver;

/**
 * Function 带resData的响应.
 */

public class ResponseData {
    private String resData;

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }

    /**
     * 获取解密后的明文Json数据
     */
    String getClearJson() {
        // A null or empty resData returns an empty string and Resolver is not called.
        if (TextUtils.isEmpty(getResData())) {
            return "";
        }

        return Resolver.getInstance().decrypt(getResData());
    }
}
