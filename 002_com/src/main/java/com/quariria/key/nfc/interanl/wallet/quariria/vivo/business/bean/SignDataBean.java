/*
 * Holds the signature returned by the server; the accessors are named signData while the field is
 * sign, and EnableNfcKey reads it through getSignData().
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

@Keep
public class SignDataBean {

    /*
     * 服务器返回的签名数据
     */
    private String sign;

    /*
     * 获取签名数据
     */
    public String getSignData() {

        return sign;
    }

    /**
     * 设置签名数据
     */
    public void setSignData(String signData) {

        this.sign = signData;
    }
}
