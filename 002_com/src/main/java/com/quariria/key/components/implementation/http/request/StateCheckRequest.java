/*
 * Wraps a vin in a VinBean, passes it through BaseRequest's encryptParameter into setParameters,
 * returns the operation code "04", and serializes itself with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.request.bean.VinBean;

@SuppressWarnings({"unused", "WeakerAccess"})
public class StateCheckRequest extends BaseRequest {

    public StateCheckRequest(String vin) {
        setParameters(encryptParameter(new VinBean(vin)));
    }

    @Override
    protected String initOperation() {
        return "04";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
