/*
 * Builds a key query request for a VIN under operation "99", the same code and body shape as
 * KeyOwnedRequest. The VIN is wrapped by ParametersBean, whose toString returns the encrypted JSON
 * kept as parameters. The outer toString writes operation and parameters by hand.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

/**
 * Description: 钥匙查询
 * </p>
 */
public class KeyQueryRequest {

    /**
     * operation : 99
     */

    private String operation;
    private String parameters;

    public KeyQueryRequest(String vin) {
        this.operation = "99";
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        // Encryption runs here, during construction. A later setParameters call replaces the
        // ciphertext with whatever string it receives.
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
         * vin : 1234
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
            // The result is Resolver ciphertext of {"vin":"..."}. For a VIN of 1234, that is the
            // encryption of {"vin":"1234"}.
            return Resolver.getInstance().encrypt(sb.toString());
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        // Both values are emitted as quoted strings, giving
        // {"operation":"99","parameters":"<ciphertext>"}.
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
