/*
 * Has a getter only; sign stays null when the reply omits it.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

/**
 * 服务端对PASS数据的签名.
 */
@Keep
public class SignBean {
    /**
     * 签名
     */
    private String sign;

    public String getSign() {
        return sign;
    }
}
