/*
 * Builds the key-download request body as one JSON string. The constructor fixes operation "20".
 * It turns keyId, device and TEE identifiers and the Android build details into a JSON object,
 * which is encrypted through CryptoHelper. keyId and authCode are also kept in a plain publicData
 * object. toString nests the ciphertext as a quoted string and publicData as an unquoted object,
 * so keyId and authCode are the only values in clear text.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.crypto.CryptoHelper;

/**
 * 授权流程，钥匙下载请求报文
 * 与http交互 请求参数 对外转json String
 */


public class KeyLoadRequest {
    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Stores the value as given, with no encryption, and toString writes it between quotes
     * unchanged; only the constructor path encrypts.
     */
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPublicData(PublicDataBean publicData) {
        this.publicData = publicData;
    }

    public KeyLoadRequest(String keyId, String authCode, String deviceId, String taUUID, String teeUUID) {
        operation = "20";
        // ParametersBean.toString() 返回加密后的字符串
        parameters = (new ParametersBean(keyId, deviceId, taUUID, teeUUID)).toString();
        // keyId is sent twice: inside the encrypted parameters and again in clear in publicData,
        // next to authCode.
        publicData = new PublicDataBean();
        publicData.setKeyId(keyId);
        publicData.setAuthCode(authCode);
    }


    /**
     * The Build values are read when this bean is created, and the outer constructor calls
     * toString right away, so the encrypted text is fixed at construction.
     */
    public static class ParametersBean {

        private String keyId;
        private String deviceId;
        private String taUUID;
        private String teeUUID;
        private String system;
        private String model;
        private String brand;

        public ParametersBean(String keyId, String deviceId, String taUUID, String teeUUID) {
            this.keyId = keyId;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
        }

        @Override
        public String toString() {
            // Writes keys in the fixed order keyId, system, model, brand, deviceId, taUUID,
            // teeUUID, each value between quotes; a null value becomes the text null inside
            // quotes, e.g. "taUUID":"null".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"keyId\":\"").append(keyId).append('\"');
            stringBuilder.append(",\"system\":\"").append(system).append('\"');
            stringBuilder.append(",\"model\":\"").append(model).append('\"');
            stringBuilder.append(",\"brand\":\"").append(brand).append('\"');
            stringBuilder.append(",\"deviceId\":\"").append(deviceId).append('\"');
            stringBuilder.append(",\"taUUID\":\"").append(taUUID).append('\"');
            stringBuilder.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            stringBuilder.append('}');
            // Returns the encrypted form of the JSON rather than the JSON itself, which is why the
            // outer toString wraps it in quotes as a string value.
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    public static class PublicDataBean {
        private String keyId;
        private String authCode;

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        /**
         * Unlike ParametersBean, this returns plain JSON; keyId K1 and authCode A1 give
         * {"keyId":"K1","authCode":"A1"}.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"keyId\":\"").append(keyId).append('\"');
            stringBuilder.append(",\"authCode\":\"").append(authCode).append('\"');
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
        // Appended without quotes so publicData stays a nested object; after setPublicData(null),
        // StringBuilder writes null here.
        stringBuilder.append(",\"publicData\":").append(publicData);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
