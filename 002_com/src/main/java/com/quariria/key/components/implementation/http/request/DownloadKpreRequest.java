/*
 * Builds operation "13"; the encrypted parameters carry only a VIN inside a KpreBean, via
 * encryptParameter.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.KpreBean;

public class DownloadKpreRequest extends BaseRequest {

    public DownloadKpreRequest(String vin) {
        setParameters(encryptParameter(new KpreBean().setVin(vin)));
    }

    @Override
    protected String initOperation() {
        return "13";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
