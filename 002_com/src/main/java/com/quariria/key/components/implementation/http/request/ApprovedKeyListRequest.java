/*
 * Operation "36". Parameters stay null until setVin is called. setVin serializes with a default
 * Gson and calls Resolver directly, so an encryption exception propagates to the caller.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.request.bean.VinBean;
import com.quariria.key.security.Resolver;

public class ApprovedKeyListRequest extends BaseRequest {

    public void setVin(String vin) {
        VinBean bean = new VinBean(vin);
        setParameters(Resolver.getInstance().encrypt(new Gson().toJson(bean)));
    }


    @Override
    protected String initOperation() {
        return "36";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
