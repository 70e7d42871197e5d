/*
 * Common base for requests that Gson serialises as operation, parameters and publicData. Each
 * subclass names its operation through initOperation, which the constructor calls. A subclass can
 * fill parameters with encryptParameter, which turns a String or any Gson-serialisable object into
 * CryptoHelper ciphertext.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.crypto.CryptoHelper;

public abstract class BaseRequest {
    private String operation;
    private String parameters;

    private String publicData;

    protected abstract String initOperation();

    public BaseRequest() {
        // This runs the subclass override before the subclass's own field initialisers.
        // initOperation must therefore return a constant and not read subclass fields.
        setOperation(initOperation());
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getPublicData() {
        return publicData;
    }

    public void setPublicData(String publicData) {
        this.publicData = publicData;
    }

    @Override
    public @NonNull
    String toString() {
        // Null fields, such as an unset publicData, are left out under Gson's default settings.
        return new Gson().toJson(this);
    }

    protected String encryptParameter(Object object) {
        String result = "";
        try {
            String data;
            // A String is encrypted as given rather than re-serialised, so it doesn't gain extra
            // JSON quotes.
            if (object instanceof String) {
                data = (String) object;
            } else {
                // HTML escaping is disabled so characters such as <, > and = stay literal in the
                // text that gets encrypted.
                data = new GsonBuilder()
                        .disableHtmlEscaping()
                        .create()
                        .toJson(object);
            }
            result = CryptoHelper.getInstance().encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
