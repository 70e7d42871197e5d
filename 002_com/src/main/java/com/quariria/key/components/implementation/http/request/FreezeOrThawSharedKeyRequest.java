/*
 * Builds operation "15" for a key id and a freeze flag. The bean serializes itself with Gson and
 * encrypts the JSON, and the outer object is also serialized with Gson, so the ciphertext appears
 * as an escaped JSON string.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class FreezeOrThawSharedKeyRequest {

    /**
     * operation : 15
     * parameters : {"keyId":"XXXX-XXXX-XXXX-XXXX", "isFreezeType":0}
     */

    private String operation = "15";
    private String parameters;

    public FreezeOrThawSharedKeyRequest(String keyId, int isFreeze) {
        ParametersBean parametersBean = new ParametersBean(keyId, isFreeze);
        parameters = parametersBean.toString();
    }

    public static class ParametersBean {
        /**
         * keyId : XXXX-XXXX-XXXX-XXXX
         * isFreezeType : 0
         */

        private String keyId;
        /**
         * Stored as an int, so it serializes as a JSON number, e.g.
         * {"keyId":"k","isFreezeType":0}.
         */
        private int isFreezeType;

        public ParametersBean(String keyId, int isFreeze) {
            this.keyId = keyId;
            this.isFreezeType = isFreeze;
        }

        @NonNull
        @Override
        public String toString() {
            // Gson serializes only this bean's two fields; each toString call encrypts again.
            String json = new Gson().toJson(this);
            String parameters = Resolver.getInstance().encrypt(json);
            return parameters;
        }
    }


    @NonNull
    @Override
    public String toString() {
        // Produces {"operation":"15","parameters":"<ciphertext>"}, with Gson escaping the
        // ciphertext as needed.
        return new Gson().toJson(this);
    }
}
