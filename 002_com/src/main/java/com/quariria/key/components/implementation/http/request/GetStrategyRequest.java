/*
 * Builds the request for operation "110". The constructor wraps the app id in a one-field JSON
 * string and encrypts it with the Resolver singleton. toString lets Gson serialize the operation
 * code and that encrypted parameters string.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

/**
 * description：获取策略
 */
public class GetStrategyRequest {

    private String operation;
    private String parameters;

    public GetStrategyRequest(String appId) {
        this.operation = "110";
        String data = "{\"appId\":\"" + appId + "\"}";
        this.parameters = Resolver.getInstance().encrypt(data);
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
