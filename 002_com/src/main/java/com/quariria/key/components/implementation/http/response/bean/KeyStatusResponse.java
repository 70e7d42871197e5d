/*
 * Pairs an optional KeyStatusBean with an int errorCode. Until they are set, the bean is null and
 * errorCode is 0, so callers must check both.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class KeyStatusResponse {

    private KeyStatusBean keyStatusBean;

    private int errorCode;

    public KeyStatusBean getKeyStatusBean() {
        return keyStatusBean;
    }

    public void setKeyStatusBean(KeyStatusBean keyStatusBean) {
        this.keyStatusBean = keyStatusBean;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
