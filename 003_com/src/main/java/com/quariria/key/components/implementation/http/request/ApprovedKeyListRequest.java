/*
 * Request for operation "36" that carries only an encrypted vin. BaseRequest supplies the
 * operation through initOperation and renders the JSON through Gson.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.request.bean.VinBean;
import com.quariria.key.crypto.CryptoHelper;

public class ApprovedKeyListRequest extends BaseRequest {
    @Override
    protected String initOperation() {
        return "36";
    }

    public ApprovedKeyListRequest() {
    }

    /**
     * parameters stays null until this is called. The Gson JSON of VinBean is encrypted and
     * stored.
     */
    public void setVin(String vin) {
        VinBean vinBean = new VinBean(vin);
        String parameters = CryptoHelper.getInstance().encrypt(new Gson().toJson(vinBean));
        setParameters(parameters);
    }

    @Override
    public String toString() {
        // Gson drops null fields, so before setVin and with no publicData the output is only
        // {"operation":"36"}.
        return new Gson().toJson(this);
    }
}
