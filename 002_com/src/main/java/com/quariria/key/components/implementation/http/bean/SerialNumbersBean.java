/*
 * Payload holding a list of serial numbers; the setter keeps the caller's list itself, not a copy,
 * and returns this for chaining.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialNumbersBean implements Serializable {
    private ArrayList<String> snList = new ArrayList<>();

    public SerialNumbersBean setSerialNumbers(ArrayList<String> snList) {
        this.snList = snList;
        return this;
    }
}
