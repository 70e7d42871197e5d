/*
 * Builds the request body for operation "02". The VIN and data are written into a small JSON text
 * by hand, and that text is encrypted by Resolver. toString nests the ciphertext as the quoted
 * "parameters" value beside the operation.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

public class ActAuthRequest {

    /**
     * operation : 02
     * parameters : {"vin":"O01028201","data":"XXXX-XXXX-XXXX-XXXX"}
     */

    private String operation = "02";
    private String parameters;

    /**
     * Encryption happens once, here in the constructor; setParameters can later replace the stored
     * ciphertext.
     */
    public ActAuthRequest(String vin, String data) {
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        parametersBean.setData(data);

        setParameters(parametersBean.toString());
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    /**
     * Its toString returns ciphertext, not readable JSON, and calls the encrypter again on each
     * use.
     */
    public static class ParametersBean {
        /**
         * vin : O01028201
         * data : XXXX-XXXX-XXXX-XXXX
         */

        private String vin;
        private String data;

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            // Values go between the quotes exactly as given; a null VIN or data becomes the text
            // null.
            sb.append("\"vin\":\"")
                    .append(vin).append('"');
            sb.append(",\"data\":\"")
                    .append(data).append('"');
            sb.append('}');
            String parameters = Resolver.getInstance().encrypt(sb.toString());
            return parameters;
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"")
                .append(operation).append('"');
        sb.append(",\"parameters\":\"")
                .append(parameters).append('"');
        sb.append('}');
        return sb.toString();
    }
}
