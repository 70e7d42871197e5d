/*
 * Builds the request body for a per-vehicle key query. The constructor wraps the VIN into a
 * one-field JSON object, encrypts it through CryptoHelper and keeps the ciphertext as parameters.
 * toString then emits {"operation":"…","parameters":"…"} from the operation code and that
 * ciphertext, so the parameters are already encrypted once construction finishes.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

public class ShareKeyQueryRequest {
    private String operation = "30";
    private String parameters;

    public ShareKeyQueryRequest(String vin) {
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        this.parameters = parametersBean.toString();
    }

    public static class ParametersBean {

        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            // The JSON is built by hand, so vin "ABC" yields exactly {"vin":"ABC"} before
            // encryption.
            StringBuilder sb = new StringBuilder("{");
            sb.append("\"").append("vin").append("\":\"")
                    .append(vin).append('\"');

            sb.append('}');
            // Encryption runs inside toString, so every call on the bean encrypts again.
            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }



    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * The given string replaces parameters as is, with no encryption applied.
     */
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"").append("operation").append("\":\"")
                .append(operation).append('\"');
        sb.append(",\"").append("parameters").append("\":\"")
                .append(parameters).append('\"');

        sb.append('}');
        return sb.toString();
    }
}
