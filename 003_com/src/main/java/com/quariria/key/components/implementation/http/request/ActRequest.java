/*
 * Builds the body for operation "01". The given identifiers plus the device's Android release,
 * model and brand are written as a JSON object and encrypted with CryptoHelper. The result becomes
 * the quoted parameters string of the outer operation/parameters object.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.crypto.CryptoHelper;

public class ActRequest {
    private String operation;
    private String parameters;

    public ActRequest(String vin, String ven, String deviceId, String taUUID, String teeUUID) {
        operation = "01";
        // Encrypted once at construction. The class has no setters, so the body can't be changed
        // afterwards.
        parameters = new ParametersBean(vin, ven, deviceId, taUUID, teeUUID).toString();
    }

    public static class ParametersBean {
        private String vin;
        private String system;
        private String model;
        private String brand;
        private String ven;
        private String deviceId;
        private String taUUID;
        private String teeUUID;


        public ParametersBean(String vin, String ven, String deviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.ven = ven;
            // Device fields are read from android.os.Build when the bean is created. system holds
            // the release string, for example "13".
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
        }

        @Override
        public String toString() {
            // Key order is fixed: vin, ven, system, model, brand, deviceId, taUUID, teeUUID.
            // Values are appended unescaped, and nulls appear as the text null.
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append(",\"ven\":\"").append(ven).append('\"');
            sb.append(",\"system\":\"").append(system).append('\"');
            sb.append(",\"model\":\"").append(model).append('\"');
            sb.append(",\"brand\":\"").append(brand).append('\"');
            sb.append(",\"deviceId\":\"").append(deviceId).append('\"');
            sb.append(",\"taUUID\":\"").append(taUUID).append('\"');
            sb.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            sb.append('}');

            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }

    @Override
    public String toString() {
        // Produces {"operation":"01","parameters":"<ciphertext>"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
