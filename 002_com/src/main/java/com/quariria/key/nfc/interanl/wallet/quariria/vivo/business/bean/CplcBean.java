/*
 * Holds the secure element's CPLC, which callers read directly from the public cplc field.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean;

import androidx.annotation.Keep;

@Keep
public class CplcBean {
    public String walletVersionCode; //客户端版本
    public String cplc;
}
