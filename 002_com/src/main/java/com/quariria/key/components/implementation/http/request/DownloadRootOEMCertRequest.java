/*
 * Operation "60". Parameters stay null, and so are absent from toString's JSON, until setCertTypes
 * supplies the list to encrypt.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.CertTypesBean;

import java.util.ArrayList;

public class DownloadRootOEMCertRequest extends BaseRequest {
    public void setCertTypes(ArrayList<Integer> certTypes) {
        setParameters(encryptParameter(new CertTypesBean().setCertTypes(certTypes)));
    }


    @Override
    protected String initOperation() {
        return "60";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
