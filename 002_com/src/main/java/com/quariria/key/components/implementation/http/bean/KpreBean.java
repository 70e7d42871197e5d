/*
 * Payload that carries only a vehicle VIN, which Gson writes under the key vin; the setter returns
 * this for chaining.
 */
package com.quariria.key.components.implementation.http.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KpreBean implements Serializable {
    @SerializedName("vin")
    private String vin;

    public KpreBean setVin(String vin) {
        this.vin = vin;
        return this;
    }
}
