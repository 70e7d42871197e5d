/*
 * Builds the operation "20" request that downloads a key by its key id. ParametersBean combines
 * key id, device id and the two UUIDs with the OS release, model and brand read from
 * android.os.Build. Its toString returns encrypted JSON, which the constructor keeps as
 * parameters. PublicDataBean holds key id and auth code in readable form. The outer toString
 * assembles the final JSON by hand, quoting parameters as a string and nesting publicData as an
 * object.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.security.Resolver;

/**
 * Description: Key下载,KPhone请求
 * </p>
 */
public class KeyLoadRequest {

    /**
     * operation : 20
     */
    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public KeyLoadRequest(String keyId, String authCode, String deviceId, String taUUID, String teeUUID) {
        this.operation = "20";

        ParametersBean parametersBean = new ParametersBean(keyId, deviceId, taUUID, teeUUID);
        // The encrypted string is fixed here. Changing device details or calling setParameters
        // afterwards does not re-run the encryption.
        this.parameters = parametersBean.toString();

        // The auth code travels only in this readable part and never enters the encrypted
        // parameters. The key id is sent in both parts.
        this.publicData = new PublicDataBean();
        publicData.setKeyId(keyId);
        publicData.setAuthCode(authCode);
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
         * keyId : 22340
         * system : 6.0
         * model : HUAWEI NXT TL10
         * brand : HUAWEI
         */

        private String keyId;
        private String system;
        private String model;
        private String brand;
        private String deviceId;
        private String taUUID;
        private String teeUUID;

        public ParametersBean(String keyId, String deviceId, String taUUID, String teeUUID) {
            this.keyId = keyId;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            // These three values describe the phone running the code at construction time, not
            // anything the caller passes.
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"keyId\":\"").append(keyId).append('\"');
            sb.append(",\"system\":\"").append(system).append('\"');
            sb.append(",\"model\":\"").append(model).append('\"');
            sb.append(",\"brand\":\"").append(brand).append('\"');
            sb.append(",\"deviceId\":\"").append(deviceId).append('\"');
            sb.append(",\"taUUID\":\"").append(taUUID).append('\"');
            sb.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            sb.append('}');
            // Keys are written in append order: keyId, system, model, brand, deviceId, taUUID,
            // teeUUID. The whole string is then encrypted, so the server sees one opaque value.
            return Resolver.getInstance().encrypt(sb.toString());
        }
    }

    public static class PublicDataBean {
        /**
         * keyId : 22340
         */

        private String keyId;
        private String authCode;

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"keyId\":\"").append(keyId).append('\"');
            sb.append(",\"authCode\":\"").append(authCode).append('\"');
            sb.append('}');
            // Kept readable because it is embedded directly as a nested JSON object, e.g.
            // {"keyId":"22340","authCode":"..."}.
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        // Appending the bean invokes its toString. The result is an unquoted nested object, or the
        // literal null if publicData was set to null.
        sb.append(",\"publicData\":").append(publicData);
        sb.append('}');
        return sb.toString();
    }
}
