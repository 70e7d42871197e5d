/*
 * Builds an operation "99" request whose only parameter is the VIN. The VIN is wrapped in a
 * one-field JSON object and encrypted through CryptoHelper at construction. toString then places
 * that ciphertext between quotes beside the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

/**
 * 查询指定钥匙信息
 */
public class KeyOwnedRequest {

    private String operation;
    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public KeyOwnedRequest(String vin) {
        operation = "99";
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        // Encryption happens here, once; a later setParameters replaces the ciphertext with a
        // string stored exactly as given.
        parameters = parametersBean.toString();
    }

    public static class ParametersBean {

        private String vin;

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"vin\":\"").append(vin).append('\"');
            stringBuilder.append('}');
            // For vin V1 the text passed to encrypt is {"vin":"V1"}.
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
