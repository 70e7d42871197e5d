/*
 * Builds the key re-download request body with operation "31". The VIN, device and TEE identifiers
 * and the Android release, model and brand are written as JSON. That JSON is encrypted through
 * CryptoHelper in the constructor and placed as the quoted parameters value. There is no
 * publicData block, so the operation code is the only value in clear text.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.crypto.CryptoHelper;

/**
 * 授权流程，钥匙再次下载请求报文
 */

public class KeyReLoadRequest {
    private String operation;
    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public KeyReLoadRequest(String vin, String deviceId, String taUUID, String teeUUID) {
        operation = "31";
        // ParametersBean.toString() 返回加密后的字符串
        parameters = (new KeyReLoadRequest.ParametersBean(vin, deviceId, taUUID, teeUUID)).toString();
    }

    /**
     * The Build values are read when this bean is created, which the outer constructor does
     * immediately before encrypting.
     */
    public static class ParametersBean {
        private String vin;
        private String deviceId;
        private String taUUID;
        private String teeUUID;
        private String system;
        private String model;
        private String brand;

        public ParametersBean(String vin, String deviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
        }

        @Override
        public String toString() {
            // Same layout as the first-download payload, with vin in place of keyId: vin, system,
            // model, brand, deviceId, taUUID, teeUUID, each quoted, and null written as the text
            // null.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append("\"vin\":\"").append(vin).append('\"');
            stringBuilder.append(",\"system\":\"").append(system).append('\"');
            stringBuilder.append(",\"model\":\"").append(model).append('\"');
            stringBuilder.append(",\"brand\":\"").append(brand).append('\"');
            stringBuilder.append(",\"deviceId\":\"").append(deviceId).append('\"');
            stringBuilder.append(",\"taUUID\":\"").append(taUUID).append('\"');
            stringBuilder.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            stringBuilder.append('}');
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        // The output has two keys only, e.g. {"operation":"31","parameters":"C"} for ciphertext C.
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
