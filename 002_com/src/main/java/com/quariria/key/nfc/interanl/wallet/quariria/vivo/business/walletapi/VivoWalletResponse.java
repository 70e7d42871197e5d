/*
 * Holds one wallet reply, made of an integer code, a message and a typed payload, filled either by
 * Gson from the wallet's JSON or by VivoWalletApi for its own failure codes.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import androidx.annotation.Keep;

@Keep
public class VivoWalletResponse<T> {
    private int resultCode;
    private String resultMsg;
    private T data;

    public VivoWalletResponse() {
    }

    public VivoWalletResponse(int code) {
        this.resultCode = code;
    }

    public VivoWalletResponse(int code, String message) {
        this.resultCode = code;
        this.resultMsg = message;
    }

    public VivoWalletResponse(int code, String message, T data) {
        this.resultCode = code;
        this.resultMsg = message;
        this.data = data;
    }


    /**
     * Only code 0 counts as success; any other code, such as 997 or 998, fails.
     */
    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getCode() {
        return resultCode;
    }

    public void setCode(int code) {
        this.resultCode = code;
    }

    public String getMessage() {
        return resultMsg;
    }

    public void setMessage(String message) {
        this.resultMsg = message;
    }

    public T getResult() {
        return data;
    }

    public void setResult(T result) {
        this.data = result;
    }
}
