/*
 * Builds the request body for a VIN-based sharing-key query. The constructor turns the VIN into a
 * hand-built one-field JSON object, encrypts it with CryptoHelper and stores the ciphertext as
 * parameters. toString combines the operation code with that ciphertext into
 * {"operation":"…","parameters":"…"}.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

public class SharingKeyQueryRequest {
    private String operation = "99";
    private String parameters;

    public SharingKeyQueryRequest(String vin) {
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
            // A VIN of "XYZ" produces {"vin":"XYZ"}; a null VIN is appended as the text null
            // inside the quotes.
            StringBuilder sb = new StringBuilder("{");
            sb.append("\"").append("vin").append("\":\"")
                    .append(vin).append('\"');


            sb.append('}');



            // Each toString call on the bean encrypts again.
            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }



    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Overrides the encrypted parameters with the raw given string.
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
