/*
 * Builds the certificate query request. initOperation returns "65" to the BaseRequest hook. The
 * constructor wraps the serial-number list in a SerialNumbersBean and stores the output of the
 * inherited encryptParameter through setParameters.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.http.bean.SerialNumbersBean;

import java.util.ArrayList;

/**
 * description: 查询证书请求
 */

public class QueryCertRequest extends BaseRequest {

    public QueryCertRequest(ArrayList<String> serialNumberList) {
        super();
        // setSerialNumbers returns the bean itself, which lets the call chain straight into
        // encryptParameter.
        setParameters(encryptParameter(new SerialNumbersBean().setSerialNumbers(serialNumberList)));
    }

    @Override
    protected String initOperation() {
        return "65";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
