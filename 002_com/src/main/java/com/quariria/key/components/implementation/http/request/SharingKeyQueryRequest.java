/*
 * Builds the operation "99" body for a single vin. The nested ParametersBean turns {"vin":"..."}
 * into encrypted text through Resolver. The constructor keeps that text, and toString wraps it in
 * quotes beside the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SharingKeyQueryRequest {
    /**
     * operation : 99
     * parameters : {"vin":""}
     */

    private String operation = "99";
    private String parameters;

    public SharingKeyQueryRequest(String vin) {
        ParametersBean bean = new ParametersBean();
        bean.setVin(vin);
        // toString is called once here, so parameters holds one encryption result until
        // setParameters swaps in another string.
        parameters = bean.toString();
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    public static class ParametersBean {
        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            builder.append("\"vin\":\"").append(vin)
                    .append('\"');
            builder.append('}');
            // Each call encrypts again, and a null vin goes in as the text null inside the quotes.
            String encryptParam = Resolver.getInstance().encrypt(builder.toString());
            return  encryptParam;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"operation\":\"").append(operation).append('\"');
        builder.append(',');
        builder.append("\"parameters\":\"").append(parameters).append('\"');
        builder.append('}');
        return builder.toString();
    }
}
