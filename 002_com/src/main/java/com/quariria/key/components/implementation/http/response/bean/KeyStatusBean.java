/*
 * Read-only view of a status, keyId, type and needUpdate flag. The private fields have no setters,
 * so only reflection can fill them.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class KeyStatusBean {

    private int status;
    private String keyId;
    private int type;
    private int needUpdate;

    public KeyStatusBean() {
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getKeyId() {
        return keyId;
    }

    /**
     * Only the value 1 counts as true; 0, 2 or any other number gives false.
     */
    public boolean needUpdate() {
        return needUpdate == 1;
    }
}
