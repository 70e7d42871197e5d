/*
 * Checked exception carrying a numeric BLE error code, a description looked up from ErrorMessages
 * at construction and replaceable later, and an optional detail object that toString prints.
 */
package com.quariria.key.components.dependence.error;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class BleException extends Exception implements Serializable {

    private int code;
    private String description;
    private Object detail;

    /**
     * No message goes to the superclass, so getMessage() returns null; the text lives in
     * description.
     */
    public BleException(int code) {
        this.code = code;
        this.description = ErrorMessages.getErrorDescription(code);
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getCode() {
        return code;
    }


    public final Object getDetail() {
        return detail;
    }

    public final void setDetail(Object detail) {
        this.detail = detail;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleException { code = " + code +
                ", description = " + description +
                ", detail = " + (detail == null ? "" : detail.toString()) + '}';
    }
}
