/*
 * Builds the operation "102" request, whose parameters are the CryptoHelper encryption of an empty
 * payload, computed during field initialization of each instance; toString lets Gson write both
 * fields.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 获取当前服务器版本
 */
public class ServerVersionRequest {
    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    private String operation = "102";
    private String parameters = CryptoHelper.getDKTAHelper().encrypt("");

    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
