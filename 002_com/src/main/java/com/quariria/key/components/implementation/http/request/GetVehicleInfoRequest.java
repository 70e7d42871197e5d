/*
 * Builds the vehicle basic-info request for a VIN. initOperation returns the code "37" to the
 * BaseRequest hook. The constructor wraps the VIN in a VinBean, passes it through the inherited
 * encryptParameter, and stores the result with setParameters.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.request.bean.VinBean;

/**
 * description: 获取车辆基础信息
 */
public class GetVehicleInfoRequest extends BaseRequest {

    public GetVehicleInfoRequest(String vin) {
        super();
        setParameters(encryptParameter(new VinBean(vin)));
    }

    @Override
    protected String initOperation() {
        return "37";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
