/*
 * Builds the operation "102" body, whose parameters are Resolver's encryption of the empty string,
 * computed once in the constructor. toString serializes both fields with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class ServerVersionRequest {

    /**
     * operation : 102
     * parameters : encrypted empty string
     */

    private String operation;
    private String parameters;

    public ServerVersionRequest() {
        operation = "102";
        // This runs per instance, so each new request calls Resolver again.
        parameters = Resolver.getInstance().encrypt("");
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }



    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
