/*
 * Generic result holder of code, message and typed payload, where code 0 means success. The
 * no-argument and code-only constructors leave message and payload null.
 */
package com.quariria.key.nfc.interanl.call;

import androidx.annotation.Keep;

@Keep
public class Response<T> {

    private int resultCode;

    private String resultMsg;

    private T data;

    public Response() {
    }

    public Response(int code){
        this.resultCode = code;
    }

    public Response(int code, String message){
        this.resultCode = code;
        this.resultMsg = message;
    }

    public Response(int code, String message, T data) {
        this.resultCode = code;
        this.resultMsg = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return this.resultCode == 0;
    }

    public int getCode() {
        return resultCode;
    }

    public void setCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return resultMsg;
    }

    public void setMessage(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * The payload is exposed as getResult and setResult. It can be null even when isSuccess is
     * true, as with Response(0).
     */
    public T getResult() {
        return data;
    }

    public void setResult(T data) {
        this.data = data;
    }
}
