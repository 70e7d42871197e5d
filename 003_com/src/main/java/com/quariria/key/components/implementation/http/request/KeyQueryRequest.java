/*
 * Builds an operation "99" request keyed by VIN. The VIN becomes {"vin":...} and is encrypted
 * through CryptoHelper when the object is constructed. toString emits the ciphertext as the quoted
 * parameters value next to the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

/**
 * 授权流程，查询VIN对应钥匙信息请求报文
 */
public class KeyQueryRequest {

    private String operation;
    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public KeyQueryRequest(String vin) {
        operation = "99";
        KeyQueryRequest.ParametersBean parametersBean = new KeyQueryRequest.ParametersBean();
        parametersBean.setVin(vin);
        // toString writes parameters as stored and never re-encrypts, so anything passed to
        // setParameters appears unchanged in the output.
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
            // A null vin is written as the text null in quotes before encryption.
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
