/*
 * Request for operation "05" that carries the vin twice: encrypted inside parameters and in plain
 * form inside publicData. toString assembles the JSON by hand, quoting parameters as a string but
 * inserting publicData as a nested object.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

public class KeyCancelRequest {
    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public KeyCancelRequest(String vin) {
        operation = "05";
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        // Encrypted once here. setParameters afterwards replaces the string as given.
        parameters = parametersBean.toString();
        publicData = new PublicDataBean();
        // publicData is a separate bean, so setPublicData can change the plain vin without
        // touching the encrypted one.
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
        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append('}');
            // For vin "V1", the text encrypted is {"vin":"V1"}.
            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }

    public static class PublicDataBean {
        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append('}');
            // Returns the unencrypted JSON object, which the outer toString inserts without
            // quotes.
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        // Appended through PublicDataBean.toString, giving "publicData":{"vin":"V1"}. If the
        // setter stored null, StringBuilder writes null, giving "publicData":null.
        sb.append(",\"publicData\":").append(publicData);
        sb.append('}');
        return sb.toString();
    }
}
