/*
 * Builds an operation "99" request for a VIN. ParametersBean turns {"vin":...} into an encrypted
 * string stored as parameters. The outer toString writes operation and parameters as a two-field
 * JSON object with no public data part.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

public class KeyOwnedRequest {

    /**
     * operation : 99
     */

    private String operation;
    private String parameters;

    public KeyOwnedRequest(String vin) {
        this.operation = "99";

        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        // The ciphertext is computed once here. setParameters later stores its argument as given,
        // without encrypting it.
        this.parameters = parametersBean.toString();
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public static class ParametersBean {
        /**
         * vin : 12345678908766665
         */

        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append('}');
            // The JSON is built by hand and encrypted before it leaves the bean, so only
            // ciphertext reaches the outer request.
            return Resolver.getInstance().encrypt(sb.toString());
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        // Parameters is quoted, so the encrypted text is sent as a single JSON string value.
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
