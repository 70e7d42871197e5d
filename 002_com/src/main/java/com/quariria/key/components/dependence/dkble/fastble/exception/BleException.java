/*
 * Holds an integer code, a changeable description and an optional detail object for a failed
 * Bluetooth operation. It is abstract, so only subclasses are created. It is Serializable rather
 * than a Throwable, so it is passed around as a value and cannot be thrown.
 */
package com.quariria.key.components.dependence.dkble.fastble.exception;

import java.io.Serializable;

/**
 * 蓝牙栈层异常（超时、GATT及其他错误），code见BleBizExceptionCode的1xx.
 */
public abstract class BleException implements Serializable {

    private int code;
    private String description;
    private Object detail;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same text as getDescription, so setDescription changes both.
     */
    public String getMessage() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "', detail=" + detail + '}';
    }
}
