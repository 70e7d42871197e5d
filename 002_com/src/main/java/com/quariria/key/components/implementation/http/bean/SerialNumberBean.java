/*
 * Payload with one serial number; the setter returns this so the payload can be built inline.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;

public class SerialNumberBean implements Serializable{
    private String serialNumber;

    public SerialNumberBean setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }
}
