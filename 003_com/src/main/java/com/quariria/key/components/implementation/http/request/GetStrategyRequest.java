/*
 * Request for operation "110" whose parameters are the encrypted JSON {"appId":"..."}. The getters
 * expose both parts, and toString renders them with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

public class GetStrategyRequest {

    private String operation;
    private String parameters;

    public GetStrategyRequest(String appId) {
        this.operation = "110";
        StringBuilder result = new StringBuilder();
        // appId is inserted verbatim, so a null produces {"appId":"null"} before encryption.
        result.append("{\"appId\":\"").append(appId).append("\"}");
        this.parameters = CryptoHelper.getInstance().encrypt(result.toString());
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public @NonNull
    String toString() {
        return new Gson().toJson(this);
    }

}
