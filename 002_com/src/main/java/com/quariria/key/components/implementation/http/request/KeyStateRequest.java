/*
 * The constructor wraps the vin in a VinBean and stores its encrypted form as the request
 * parameters. toString renders the whole object as JSON through Gson, including fields inherited
 * from the base class.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.request.bean.VinBean;

/**
 * description: 查询钥匙在线状态
 */
public class KeyStateRequest extends BaseRequest {

    public KeyStateRequest(String vin) {
        super();
        setParameters(encryptParameter(new VinBean(vin)));
    }

    @Override
    protected String initOperation() {
        return "33";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
