/*
 * Builds operation "14"; the encrypted parameters carry a key id inside a SharedKpreBean, produced
 * through encryptParameter.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.SharedKpreBean;

public class DownloadSharedKeyKpreRequest extends BaseRequest {

    public DownloadSharedKeyKpreRequest(String keyId) {
        setParameters(encryptParameter(new SharedKpreBean().setKeyId(keyId)));
    }


    @Override
    protected String initOperation() {
        return "14";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
