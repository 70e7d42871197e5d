/*
 * Builds the operation "05" request for one VIN, which is placed in two parts. ParametersBean's
 * toString yields the encrypted JSON that is stored as parameters. PublicDataBean is kept as an
 * object and stays readable. The outer toString writes the final JSON by hand: parameters is
 * quoted as a string value, and publicData's own JSON is embedded as a nested object.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

public class KeyCancelRequest {

    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public KeyCancelRequest(String vin) {
        operation = "05";

        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        // The encryption happens inside toString, so the field holds ciphertext rather than the
        // bean. setParameters later stores its argument as given.
        this.parameters = parametersBean.toString();

        publicData = new PublicDataBean();
        publicData.setVin(vin);
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPublicData(PublicDataBean publicData) {
        this.publicData = publicData;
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
            // Returns the Resolver-encrypted form of {"vin":"..."} instead of readable JSON. That
            // is why the result is quoted when embedded.
            return Resolver.getInstance().encrypt(sb.toString());
        }
    }

    public static class PublicDataBean {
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
            // Left unencrypted because the outer toString appends this text directly as a JSON
            // object.
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        // No quotes here, because appending the bean calls its toString and inserts a nested
        // object. A null publicData would be written as null.
        sb.append(",\"publicData\":").append(publicData);
        sb.append('}');
        return sb.toString();
    }
}
