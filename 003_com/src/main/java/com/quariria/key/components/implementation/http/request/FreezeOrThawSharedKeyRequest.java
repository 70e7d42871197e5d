/*
 * Request for operation "15" whose parameters are the encrypted JSON of keyId and isFreezeType.
 * The int is sent exactly as the caller passes it.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

public class FreezeOrThawSharedKeyRequest {
    private String operation;
    private String parameters;

    public FreezeOrThawSharedKeyRequest(String keyId, int isFreezeType) {
        operation = "15";
        parameters = new ParametersBean(keyId, isFreezeType).toString();
    }

    public static class ParametersBean {
        private String keyId;
        private int isFreezeType;

        public ParametersBean(String keyId, int isFreezeType) {
            this.keyId = keyId;
            this.isFreezeType = isFreezeType;
        }

        @Override
        public @NonNull
        String toString() {
            // Gson reads fields by reflection rather than calling toString, so serialising this
            // object inside its own toString doesn't recurse. Before encryption the JSON looks
            // like {"keyId":"k1","isFreezeType":1}.
            return CryptoHelper.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    @Override
    public @NonNull
    String toString() {
        // The outer JSON holds operation and the already encrypted parameters string.
        return new Gson().toJson(this);
    }
}
