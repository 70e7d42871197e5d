/*
 * Builds the operation "31" request. It differs from KeyLoadRequest by being keyed by VIN instead
 * of key id and by having no public data or auth code. ParametersBean pairs VIN, device id and the
 * two UUIDs with OS release, model and brand from android.os.Build. Its toString returns encrypted
 * JSON, which the constructor stores as parameters. The outer toString writes only operation and
 * parameters.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.security.Resolver;

/**
 * Description: Key下载,KPhone请求
 * </p>
 */
public class KeyReLoadRequest {
    /**
     * operation : 31
     */
    private String operation;
    private String parameters;

    public KeyReLoadRequest(String vin, String deviceId, String taUUID, String teeUUID) {
        this.operation = "31";

        ParametersBean parametersBean = new ParametersBean( vin, deviceId, taUUID, teeUUID);
        // The bean is converted, and so encrypted, immediately. Only the ciphertext is kept, and
        // the bean is discarded.
        this.parameters = parametersBean.toString();
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    public static class ParametersBean {
        /**
         * system : 6.0
         * model : HUAWEI NXT TL10
         * brand : HUAWEI
         */

        private String vin;
        private String system;
        private String model;
        private String brand;
        private String deviceId;
        private String taUUID;
        private String teeUUID;

        public ParametersBean(String vin, String deviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            // Device fields come from Build at construction rather than from arguments, so every
            // request describes the phone running the app.
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append(",\"system\":\"").append(system).append('\"');
            sb.append(",\"model\":\"").append(model).append('\"');
            sb.append(",\"brand\":\"").append(brand).append('\"');
            sb.append(",\"deviceId\":\"").append(deviceId).append('\"');
            sb.append(",\"taUUID\":\"").append(taUUID).append('\"');
            sb.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            sb.append('}');
            // Keys appear in append order (vin, system, model, brand, deviceId, taUUID, teeUUID)
            // before the whole string is encrypted.
            return Resolver.getInstance().encrypt(sb.toString());
        }

    }


    @Override
    public String toString() {
        // Only two fields are written. Unlike KeyLoadRequest, there is no publicData member to
        // nest.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
