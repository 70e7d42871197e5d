/*
 * Records a keyId with a boolean result. The result stays false and keyId stays null until their
 * setters run.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class RevokeResultBean {
    private String keyId;
    private boolean result;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
