/*
 * Builds an operation "11" request for a key given by its kpre value. The kpre is sent as keyId
 * inside an encrypted one-field JSON object, and again in clear in publicData together with the
 * VIN. toString joins the quoted ciphertext and the nested publicData object into one JSON string.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

/**
 * Kpre收回
 */

public class KeyRevokeRequest {
    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPublicData(PublicDataBean publicData) {
        this.publicData = publicData;
    }

    /**
     * The kpre argument is what both keyId fields in this request hold, one encrypted and one in
     * clear.
     */
    public KeyRevokeRequest(String kpre, String vin) {
        operation = "11";
        KeyRevokeRequest.ParametersBean parametersBean = new KeyRevokeRequest.ParametersBean();
        parametersBean.setKeyId(kpre);
        parameters = parametersBean.toString();

        publicData = new KeyRevokeRequest.PublicDataBean();
        publicData.setVin(vin);
        publicData.setKeyId(kpre);
    }

    public static class ParametersBean {

        private String keyId;

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"keyId\":\"").append(keyId).append('\"');
            stringBuilder.append('}');
            // For kpre P1 the text passed to encrypt is {"keyId":"P1"}.
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    public static class PublicDataBean {
        private String vin;
        private String keyId;

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        /**
         * Plain JSON in the order vin then keyId, e.g. {"vin":"V1","keyId":"P1"}; it is not
         * encrypted.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"vin\":\"").append(vin).append('\"');
            stringBuilder.append(",\"keyId\":\"").append(keyId).append('\"');
            stringBuilder.append('}');
            return stringBuilder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        // Appended without quotes so publicData stays an object; a null publicData writes null.
        stringBuilder.append(",\"publicData\":").append(publicData);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
