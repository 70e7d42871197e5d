/*
 * Serializable holder for one VIN string, set once in the constructor and only read afterwards.
 */
package com.quariria.key.components.implementation.http.request.bean;

import java.io.Serializable;

public class VinBean implements Serializable {
    private String vin;

    public VinBean(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }
}
